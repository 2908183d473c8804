/*
 * Checks that the player screen's VisualizerView follows playback. A tap before play leaves the
 * default renderers, and the capture is on once the player has prepared and off after stop. While
 * playing, taps cycle the first renderer through line, circle bars and circle and back, with the
 * bar graph always second.
 */
package com.jalrono.socaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.pheelicks.visualizer.VisualizerView;
import com.pheelicks.visualizer.renderer.BarGraphRenderer;
import com.pheelicks.visualizer.renderer.CircleBarRenderer;
import com.pheelicks.visualizer.renderer.CircleRenderer;
import com.pheelicks.visualizer.renderer.LineRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest {

    private static List<Class<?>> renderers(VisualizerView view) throws Exception {
        // mRenderers is private, so it is read by reflection, and only the renderer classes are
        // compared, in order.
        Field field = VisualizerView.class.getDeclaredField("mRenderers");
        field.setAccessible(true);
        List<Class<?>> kinds = new ArrayList<>();
        for (Object renderer : (List<?>) field.get(view)) {
            kinds.add(renderer.getClass());
        }
        return kinds;
    }

    @Test
    public void linkedWhenBoundTapsCycleWhilePlayingReleasedOnUnbind() throws Exception {
        Host host = new Host();
        MainActivity activity = host.start();
        VisualizerView view = activity.findViewById(R.id.radio_visualizer);
        view.performClick();
        // A tap while nothing plays leaves the default pair unchanged.
        assertEquals(Arrays.asList(LineRenderer.class, BarGraphRenderer.class), renderers(view));

        View play = activity.findViewById(R.id.radio_actionplaystop);
        play.performClick();
        host.step();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Turns non-null only once play has been pressed and the player's prepare has run.
        assertNotNull(ShadowVisualizerCapture.enabled);

        view.performClick();
        assertEquals(Arrays.asList(CircleBarRenderer.class, BarGraphRenderer.class), renderers(view));
        view.performClick();
        assertEquals(Arrays.asList(CircleRenderer.class, BarGraphRenderer.class), renderers(view));
        view.performClick();
        assertEquals(Arrays.asList(LineRenderer.class, BarGraphRenderer.class), renderers(view));

        // The second press stops playback, which must release the capture.
        play.performClick();
        assertNull(ShadowVisualizerCapture.enabled);
    }
}
