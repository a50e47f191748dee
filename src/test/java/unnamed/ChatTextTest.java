/*
 * Checks that the profanity filter catches a word bounded by punctuation, and that a long chat
 * Message is wrapped into lines, which are read from its private lines field by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import quabenex.ProfanityCheck;

public class ChatTextTest {
    @Test
    public void profanityIsCaughtInsidePunctuationAndCleanTextPasses() {
        assertTrue(ProfanityCheck.isNasty("what the...fuck!?"));
        assertFalse(ProfanityCheck.isNasty("good game, well played!"));
    }

    @Test
    public void aLongMessageIsWrappedIntoLinesThatFitTheBubble() throws Exception {
        String text = "this is a rather long chat message that goes on and on until it no longer fits on one line";
        Field f = Message.class.getDeclaredField("lines");
        f.setAccessible(true);
        // The constructor does the wrapping; the first argument is null here.
        String[] lines = (String[]) f.get(new Message(null, "p1", text));
        assertTrue(lines.length > 1);
        String joined = lines[0];
        for (int i = 1; i < lines.length; i++)
            joined += " " + lines[i];
        // Joining the lines with single spaces gives back the text exactly, so the wrap breaks
        // only at spaces and drops only those spaces.
        assertEquals(text, joined);
        // At 7 px per character each line must fit in 150 px, so no line is longer than 21
        // characters (147 px).
        for (int i = 0; i < lines.length; i++)
            assertTrue(lines[i], lines[i].length() * 7 <= 150);
    }
}
