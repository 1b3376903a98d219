package com.example.pulltozoomlib;

public final class R {
    public static final class attr {
        /**  the resource identifier of the content view 
             <p>Must be an integer value, such as "<code>0x7f010000</code>".
        
             <p>Must be an integer value, such as "<code>0x7f010000</code>".
        */
        public static final int contentView = 0x7f010001;
        /**  the resource identifier of the header view 
             <p>Must be an integer value, such as "<code>0x7f010000</code>".
        
             <p>Must be an integer value, such as "<code>0x7f010000</code>".
        */
        public static final int headerView = 0x7f010000;
        /**  whether the header parallax should be enabled. 
        
             <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int isHeaderParallax = 0x7f010003;
        /**  the resource identifier of the zoom view 
             <p>Must be an integer value, such as "<code>0x7f010000</code>".
        
             <p>Must be an integer value, such as "<code>0x7f010000</code>".
        */
        public static final int zoomView = 0x7f010002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02002b;
    }
    public static final class id {
        public static final int scrollview=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class styleable {
        /** Attributes that can be used with a PullToZoomView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PullToZoomView_contentView com.example.pulltozoomlib:contentView}</code></td><td>the resource identifier of the content view</td></tr>
           <tr><td><code>{@link #PullToZoomView_headerView com.example.pulltozoomlib:headerView}</code></td><td>the resource identifier of the header view</td></tr>
           <tr><td><code>{@link #PullToZoomView_isHeaderParallax com.example.pulltozoomlib:isHeaderParallax}</code></td><td>whether the header parallax should be enabled.</td></tr>
           <tr><td><code>{@link #PullToZoomView_zoomView com.example.pulltozoomlib:zoomView}</code></td><td>the resource identifier of the zoom view</td></tr>
           </table>
           @see #PullToZoomView_contentView
           @see #PullToZoomView_headerView
           @see #PullToZoomView_isHeaderParallax
           @see #PullToZoomView_zoomView
         */
        public static final int[] PullToZoomView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.example.pulltozoomlib.R.attr#contentView}
          attribute's value can be found in the {@link #PullToZoomView} array.


          <p>Must be an integer value, such as "<code>0x7f010000</code>".
          @attr name com.example.pulltozoomlib:contentView
        */
        public static final int PullToZoomView_contentView = 1;
        /**
          <p>This symbol is the offset where the {@link com.example.pulltozoomlib.R.attr#headerView}
          attribute's value can be found in the {@link #PullToZoomView} array.


          <p>Must be an integer value, such as "<code>0x7f010000</code>".
          @attr name com.example.pulltozoomlib:headerView
        */
        public static final int PullToZoomView_headerView = 0;
        /**
          <p>This symbol is the offset where the {@link com.example.pulltozoomlib.R.attr#isHeaderParallax}
          attribute's value can be found in the {@link #PullToZoomView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.example.pulltozoomlib:isHeaderParallax
        */
        public static final int PullToZoomView_isHeaderParallax = 3;
        /**
          <p>This symbol is the offset where the {@link com.example.pulltozoomlib.R.attr#zoomView}
          attribute's value can be found in the {@link #PullToZoomView} array.


          <p>Must be an integer value, such as "<code>0x7f010000</code>".
          @attr name com.example.pulltozoomlib:zoomView
        */
        public static final int PullToZoomView_zoomView = 2;
    };
}
