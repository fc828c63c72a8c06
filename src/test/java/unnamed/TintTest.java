/*
 * Robolectric tests check AudioProcessor's tinting against the project theme: the colour state
 * list chosen for each drawable id, the button tint list built from a base colour, tintDrawable's
 * colour filter and mode, and containsId's array search. The colour constants are the theme's
 * resolved colours, so the tests break if the theme changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.vladocilic.flashcards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TintTest {
    // The colours of the project's theme; disabled colours carry the theme's disabledAlpha (0.26).
    private static final int NORMAL = 0xFF757575;
    private static final int ACTIVATED = 0xFF3F51B5;
    private static final int BUTTON = 0xFFD6D7D7;
    private static final int THUMB = 0xFFF1F1F1;
    private static final int ACCENT = 0xFFFF4081;
    private static final int ENABLED = android.R.attr.state_enabled;

    /**
     * Wrapping the application in the project theme lets attribute lookups resolve to the colours
     * above.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Flashcards);
    private final AudioProcessor processor = new AudioProcessor();

    private static int color(ColorStateList list, int... states) {
        // 0 is returned when no entry of the list matches the given states.
        return list.getColorForState(states, 0);
    }

    @Test
    public void getTintListGivesTheThemedListForEachRule() {
        ColorStateList editText = processor.getTintList(context, R.drawable.abc_edit_text_material);
        // Focused without enabled counts as disabled, so the {-state_enabled} entry matches. Alpha
        // 255*0.26 = 66.3 rounds to 66 (0x42), kept with NORMAL's RGB.
        assertEquals(0x42757575, color(editText, android.R.attr.state_focused));
        assertEquals(ACTIVATED, color(editText, ENABLED, android.R.attr.state_focused));
        assertEquals(NORMAL, color(editText, ENABLED));
        assertEquals(ACTIVATED, color(processor.getTintList(context, R.drawable.abc_switch_track_mtrl_alpha), ENABLED, android.R.attr.state_checked));
        // An empty state set lacks state_enabled, so the disabled entry matches.
        assertEquals(0x42757575, color(processor.getTintList(context, R.drawable.abc_seekbar_thumb_material)));
        for (int spinner : new int[]{R.drawable.abc_spinner_mtrl_am_alpha, R.drawable.abc_spinner_textfield_background_material}) {
            assertEquals(ACTIVATED, color(processor.getTintList(context, spinner), ENABLED, android.R.attr.state_pressed));
        }
        assertEquals(NORMAL, processor.getTintList(context, R.drawable.abc_ic_menu_copy_mtrl_am_alpha).getDefaultColor());
        assertEquals(NORMAL, color(processor.getTintList(context, R.drawable.abc_tab_indicator_material), ENABLED, android.R.attr.state_checked));
        assertEquals(ACTIVATED, color(processor.getTintList(context, R.drawable.abc_btn_radio_material), ENABLED, android.R.attr.state_checked));
        assertEquals(BUTTON, color(processor.getTintList(context, R.drawable.abc_btn_default_mtrl_shape), ENABLED));
        // The borderless list resolves to 0 for an enabled state.
        assertEquals(0, color(processor.getTintList(context, R.drawable.abc_btn_borderless_material), ENABLED));
        assertEquals(ACCENT, color(processor.getTintList(context, R.drawable.abc_btn_colored_material), ENABLED));
    }

    @Test
    public void getTintListBuildsTheStatelessSwitchThumbFromTheTheme() {
        // The switch thumb list is built from the theme instead of a stateful attribute: disabled
        // is THUMB's RGB at alpha 0x42, enabled and checked gives ACTIVATED, and enabled alone
        // gives THUMB.
        ColorStateList thumb = processor.getTintList(context, R.drawable.abc_switch_thumb_material);
        assertEquals(0x42F1F1F1, color(thumb, android.R.attr.state_checked));
        assertEquals(ACTIVATED, color(thumb, ENABLED, android.R.attr.state_checked));
        assertEquals(THUMB, color(thumb, ENABLED));
    }

    @Test
    public void getTintListReturnsNullForAnIdThatNoRuleNames() {
        // An id that no rule lists yields null rather than a default list.
        assertNull(processor.getTintList(context, R.drawable.abc_text_cursor_material));
    }

    @Test
    public void createButtonTintListOrdersDisabledPressedFocusedDefault() {
        ColorStateList list = AudioProcessor.createButtonTintList(context, ACCENT);
        // Disabled is checked first: pressed without enabled gives BUTTON's RGB at alpha 0x42.
        assertEquals(0x42D6D7D7, color(list, android.R.attr.state_pressed));
        // The theme's highlight, #40000000, composited over the accent.
        assertEquals(0xFFBF2F60, color(list, ENABLED, android.R.attr.state_pressed));
        // Focused shares the pressed colour; only enabled without either state reaches the accent.
        assertEquals(0xFFBF2F60, color(list, ENABLED, android.R.attr.state_focused));
        assertEquals(ACCENT, color(list, ENABLED));
    }

    @Test
    public void tintDrawableMutatesBeforeSettingTheFilter() {
        Drawable tinted = context.getDrawable(R.drawable.abc_btn_check_material);
        // Two drawables from one resource share a constant state. The untouched one keeps a null
        // filter, which shows tintDrawable mutated before setting the filter.
        Drawable sharing = context.getDrawable(R.drawable.abc_btn_check_material);
        AudioProcessor.tintDrawable(tinted, ACCENT, PorterDuff.Mode.MULTIPLY);
        // PorterDuffColorFilter equality compares colour and mode.
        assertEquals(new PorterDuffColorFilter(ACCENT, PorterDuff.Mode.MULTIPLY), tinted.getColorFilter());
        assertNull(sharing.getColorFilter());
    }

    @Test
    public void tintDrawableUsesSrcInWithoutAMode() {
        Drawable drawable = context.getDrawable(R.drawable.abc_btn_check_material);
        AudioProcessor.tintDrawable(drawable, ACCENT, null);
        // A null mode falls back to SRC_IN.
        assertEquals(new PorterDuffColorFilter(ACCENT, PorterDuff.Mode.SRC_IN), drawable.getColorFilter());
    }

    @Test
    public void containsIdSearchesTheArray() {
        // The result is true only when the value is present; an empty array gives false.
        assertTrue(AudioProcessor.containsId(new int[]{3, 7}, 7));
        assertFalse(AudioProcessor.containsId(new int[]{3, 7}, 5));
        assertFalse(AudioProcessor.containsId(new int[0], 5));
    }
}
