/*
 * Tests two ways AudioProcessor is built: the static create, which checks the prefix type against
 * the id requirement and stores every key parameter in public fields, and the scope constructor,
 * which stores scopes, two strings and the default sign-in configuration.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class KeyAndScopeTest {
    private static final String TYPE_URL = "type.example.com/Key";
    private final KeyBytes value = new KeyBytes(new byte[]{1, 2, 3});

    @Test
    public void createHoldsEveryParameter() {
        AudioProcessor raw = AudioProcessor.create(TYPE_URL, value, KeyMaterialKind.SYMMETRIC, PrefixType.RAW, null);
        // The fields hold, in turn, the type URL, its ASCII bytes, the value, kind, prefix and id
        // requirement.
        assertSame(TYPE_URL, raw.textfieldDrawableIds);
        // The bytes are compared by content, since they form a new array.
        assertArrayEquals(TYPE_URL.getBytes(StandardCharsets.US_ASCII), (byte[]) raw.iconDrawableIds);
        assertSame(value, raw.cursorDrawableIds);
        assertSame(KeyMaterialKind.SYMMETRIC, raw.popupDrawableIds);
        assertSame(PrefixType.RAW, raw.tabDrawableIds);
        assertEquals(null, raw.checkableDrawableIds);

        // Any prefix other than RAW needs a non-null id, here 42 with TINK.
        AudioProcessor tink = AudioProcessor.create(TYPE_URL, value, KeyMaterialKind.REMOTE, PrefixType.TINK, 42);
        assertSame(PrefixType.TINK, tink.tabDrawableIds);
        assertEquals(42, tink.checkableDrawableIds);
    }

    @Test
    public void createRejectsAMismatchOfPrefixAndIdRequirement() {
        // The rule runs both ways: RAW with an id fails, and a non-RAW prefix without an id fails,
        // each with IllegalArgumentException.
        assertEquals("Keys with output prefix type raw should not have an id requirement.",
                assertThrows(IllegalArgumentException.class,
                        () -> AudioProcessor.create(TYPE_URL, value, KeyMaterialKind.SYMMETRIC, PrefixType.RAW, 1)).getMessage());
        assertEquals("Keys with output prefix type different from raw should have an id requirement.",
                assertThrows(IllegalArgumentException.class,
                        () -> AudioProcessor.create(TYPE_URL, value, KeyMaterialKind.SYMMETRIC, PrefixType.LEGACY, null)).getMessage());
    }

    @Test
    public void scopeConstructorHoldsAViewAndACopy() {
        Set<String> scopes = new HashSet<>(Collections.singleton("email"));
        AudioProcessor processor = new AudioProcessor(scopes, "primary", "secondary");
        // The scope is added after construction. The view sees it, the copy does not, and neither
        // can be modified.
        scopes.add("profile");
        Set<?> view = (Set<?>) processor.iconDrawableIds;
        Set<?> copy = (Set<?>) processor.cursorDrawableIds;
        assertTrue(view.contains("profile"));
        assertFalse(copy.contains("profile"));
        assertTrue(copy.contains("email"));
        assertThrows(UnsupportedOperationException.class, () -> copy.remove("email"));
        assertThrows(UnsupportedOperationException.class, () -> view.remove("email"));
        assertEquals("primary", processor.textfieldDrawableIds);
        assertEquals("secondary", processor.popupDrawableIds);
        assertSame(SignInConfig.DEFAULT, processor.tabDrawableIds);
    }

    @Test
    public void scopeConstructorTakesNullScopesAsEmpty() {
        // Null scopes become empty sets in both fields rather than null.
        AudioProcessor processor = new AudioProcessor(null, "primary", "secondary");
        assertTrue(((Set<?>) processor.iconDrawableIds).isEmpty());
        assertTrue(((Set<?>) processor.cursorDrawableIds).isEmpty());
    }
}
