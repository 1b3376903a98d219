/*
 * The start command (README): Robolectric is the device. It starts the stand-in server, launches
 * the manifest's launcher activity, follows the screens the app opens (tapping the guide screen to
 * go on), prints each screen with its texts and saves a screenshot of the last one as
 * target/screenshot.png. -Dforbidden=HH:mm-HH:mm sets the server's forbidden window.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelvano.weipillow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StubServer server = StubServer.start(System.getProperty("forbidden", "08:00-18:00"));
		try {
			android.content.Context context = RuntimeEnvironment.getApplication();
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity screen = open(intent);
			while (true) {
				if (screen.findViewById(R.id.ll_content) != null) {
					screen.findViewById(R.id.ll_content).performClick();
				}
				Intent next = null;
				for (int i = 0; i < 500 && next == null; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
					Thread.sleep(10);
					next = shadowOf(screen).getNextStartedActivity();
					if (screen.isFinishing()) {
						break;
					}
				}
				if (next == null) {
					break;
				}
				screen = open(next);
			}
			View root = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/screenshot.png");
		} finally {
			server.stop();
		}
	}

	private static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen: " + cls.getSimpleName() + " |" + texts);
		return activity;
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(' ').append(((TextView) view).getText()).append(" |");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
