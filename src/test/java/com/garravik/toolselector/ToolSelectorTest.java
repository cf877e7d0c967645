package com.garravik.toolselector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garravik.toolselector.profile.Profile;
import com.garravik.toolselector.profile.range.IntegerRange;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolSelectorTest {
	@TempDir
	Path dir;

	private static Profile loadTestProfile() throws Exception {
		Properties props = new Properties();
		try (InputStream in = ToolSelectorTest.class.getResourceAsStream("/tools.ini")) {
			props.load(in);
		}
		return ProfileFactory.loadProfile("tools", props);
	}

	@Test
	void runsSelectedToolWithTranslatedArgsAndReturnCode() throws Exception {
		Path script = dir.resolve("tool.sh");
		Files.writeString(script, "printf '%s\\n' \"$@\" > \"$(dirname \"$0\")/args.txt\"\nexit 3\n");

		int rval = new ToolSelector(loadTestProfile()).run(script.toString(), "in.c", "out.o");

		assertEquals(List.of("-c", "in.c", "-o", "out.o"), Files.readAllLines(dir.resolve("args.txt")));
		assertEquals(42, rval);
	}

	@Test
	void profileKeepsOnlyValidToolsAndRules() throws Exception {
		Profile profile = loadTestProfile();
		// nopath has no path, badcodes a return code that is no number
		assertEquals(List.of("cc", "pattern"), ToolSelector.toolIDsByPriority(profile));
		// the rule of unknown type is dropped, the file-extension rule kept
		assertEquals(1, profile.getToolsByPriority().get(0).getRules().size());
	}

	@Test
	void rulesPickTheFirstMatchingTool() throws Exception {
		Profile profile = loadTestProfile();
		assertEquals("cc", profile.getFirstMatchingTool("s", "in.c", "out.o").getToolID());
		assertEquals("pattern", profile.getFirstMatchingTool("s", "--a", "--b").getToolID());
		// the arg-pattern rule covers args 1..2: a missing arg 2 fails it
		assertNull(profile.getFirstMatchingTool("s", "--a"));
		assertNull(profile.getFirstMatchingTool("s", "in.txt", "--b"));
	}

	@Test
	void parsesRanges() {
		assertEquals(new IntegerRange(3, 3), ProfileFactory.rangeFromRangeStr("3"));
		assertEquals(new IntegerRange(1, 4), ProfileFactory.rangeFromRangeStr("1..4"));
		assertThrows(IllegalArgumentException.class, () -> ProfileFactory.rangeFromRangeStr("4..1"));
		assertEquals(List.of(new IntegerRange(1, 3), new IntegerRange(5, 7)),
				IntegerRange.fromIntegerList(Arrays.asList(6, 2, 1, 7, 3, 5, 2)));
	}
}
