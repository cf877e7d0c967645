/*
 * Checks that logging set up on a file writes INFO lines in the expected layout, leaves out DEBUG
 * ones, and that the file holds them once the root logger is freed.
 */
package com.garravik.module.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class LogUtilitiesTest {
	@Test
	void writesLogFileUntilFreed(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("test.log");
		LogUtilities.initLoggingSystem(log.toString(), false);
		// The test expects false to set a level above DEBUG, so the debug line below must not
		// reach the file.
		LogUtilities.setLoggerLevel(false);
		LoggerFactory.getLogger(LogUtilitiesTest.class).info("written to the file");
		LoggerFactory.getLogger(LogUtilitiesTest.class).debug("below the level");
		// Freed before the file is read, so that the assertions see the file's full text.
		LogUtilities.freeLog(LogUtilities.getRootLogger());

		String text = Files.readString(log);
		assertTrue(text.contains("INFO com.garravik.module.logging.LogUtilitiesTest -- written to the file"), text);
		assertFalse(text.contains("below the level"), text);
	}
}
