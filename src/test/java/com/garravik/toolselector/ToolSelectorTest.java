/*
 * Tests the tool selector on the profile in the tools.ini resource and on profiles written while
 * the test runs. They check that run starts the chosen tool with the profile's translated
 * arguments and returns a code other than the tool's exit status, that main in a separate JVM
 * passes tool output through and logs profile errors, which tools and rules a profile keeps, how
 * rules pick a tool, and how ranges are parsed.
 */
package com.garravik.toolselector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garravik.toolselector.profile.Profile;
import com.garravik.toolselector.profile.range.IntegerRange;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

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
		// The script writes each argument it receives on its own line to args.txt beside itself
		// and exits with status 3.
		Files.writeString(script, "printf '%s\\n' \"$@\" > \"$(dirname \"$0\")/args.txt\"\nexit 3\n");

		int rval = new ToolSelector(loadTestProfile()).run(script.toString(), "in.c", "out.o");

		assertEquals(List.of("-c", "in.c", "-o", "out.o"), Files.readAllLines(dir.resolve("args.txt")));
		// The script exits with 3 but run is expected to return 42, so run's result is not the raw
		// exit status.
		assertEquals(42, rval);
	}

	/** Runs the program as its users do, in the test's folder, and returns its standard output */
	private List<String> runMain(String... args) throws Exception {
		// Starts the same JVM with the test's class path, so main runs as its own process with a
		// real exit and real standard output.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), ToolSelector.class.getName()));
		command.addAll(Arrays.asList(args));
		// The working folder is the temporary folder, which is where the test writes big.ini and
		// none.ini and reads toolselector.log; standard error is thrown away.
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile())
				.redirectOutput(dir.resolve("out.txt").toFile()).redirectError(Redirect.DISCARD);
		// The child gets no APPDATA, so nothing under the user's folders set by that variable is
		// seen.
		pb.environment().remove("APPDATA");
		Process p = pb.start();
		try {
			assertTrue(p.waitFor(30, TimeUnit.SECONDS), "ToolSelector did not end");
		} finally {
			// Runs even when the wait times out, so a hung child does not outlive the test.
			p.destroyForcibly();
		}
		return Files.readAllLines(dir.resolve("out.txt"));
	}

	@Test
	void mainPassesOnToolOutputAndExitsOnProfileErrors() throws Exception {
		Files.writeString(dir.resolve("big.ini"), "profile.tool-priority = big\nbig.path = /bin/sh\nbig.args = -c {0}\n");
		// 20000 lines pass through the tool and every one must reach main's output, so output is
		// passed on in full.
		List<String> out = runMain("-profile=big", "yes tool-output | head -n 20000");
		assertEquals(20000, out.stream().filter("tool-output"::equals).count());

		// A profile without profile.tool-priority must make main log the error and exit with
		// RETURNCODE_ERROR.
		Files.writeString(dir.resolve("none.ini"), "big.path = /bin/sh\n");
		runMain("-profile=none");
		String log = Files.readString(dir.resolve("toolselector.log"));
		assertTrue(log.contains("defines no tool priority") && log.contains("exiting with return code " + ToolSelector.RETURNCODE_ERROR));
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
		// Neither tool matches these args, and run then throws IOException rather than returning a
		// code.
		assertNull(profile.getFirstMatchingTool("s", "in.txt", "--b"));
		assertThrows(IOException.class, () -> new ToolSelector(profile).run("s", "in.txt", "--b"));
	}

	@Test
	void parsesRanges() {
		// A single number gives a range of one value, 3 to 3.
		assertEquals(new IntegerRange(3, 3), ProfileFactory.rangeFromRangeStr("3"));
		assertEquals(new IntegerRange(1, 4), ProfileFactory.rangeFromRangeStr("1..4"));
		// A range whose end is below its start is rejected.
		assertThrows(IllegalArgumentException.class, () -> ProfileFactory.rangeFromRangeStr("4..1"));
		// The list is sorted and its duplicates removed, giving 1, 2, 3, 5, 6, 7, and each run of
		// consecutive values becomes one range: 1..3 and 5..7.
		assertEquals(List.of(new IntegerRange(1, 3), new IntegerRange(5, 7)),
				IntegerRange.fromIntegerList(Arrays.asList(6, 2, 1, 7, 3, 5, 2)));
	}
}
