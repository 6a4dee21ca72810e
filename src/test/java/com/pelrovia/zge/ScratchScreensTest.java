package com.pelrovia.zge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.welberex.montezumablitz.*;
@RunWith(RobolectricTestRunner.class)
public class ScratchScreensTest {
	@Test public void t() {
		MontezumaBlitzActivity game = TestGame.start();
		System.out.println("FOCUS " + game.hasWindowFocus() + " " + game.getWindow().getDecorView().getViewRootImpl());
	}
}
