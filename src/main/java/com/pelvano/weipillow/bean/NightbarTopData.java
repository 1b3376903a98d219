/*
 * Empty class; it declares no fields, constructors or methods.
 */
package com.pelvano.weipillow.bean;

public class NightbarTopData {
}
