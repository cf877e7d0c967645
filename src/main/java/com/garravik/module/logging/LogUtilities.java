package com.garravik.module.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.layout.TTLLLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.util.StatusPrinter;

import java.nio.charset.Charset;

import org.slf4j.LoggerFactory;

/**
 * This module provides logging functionality for modules and plugins
 */
public class LogUtilities {

	public static void configureLog4j() {
		// intentionally does nothing
	}
	
	/**
	 * Initializes to use a file and console appender with TTLL (time-thread-level-logger) layout
	 * 
	 * @param fileName
	 *            Name of the log file to use, or null to not enable a file sink.
	 * @param useConsoleAppender
	 *            Enable console-based logging sink.
	 */
	public static void initLoggingSystem(String fileName, boolean useConsoleAppender) {
		// Resetting first removes logback's default console appender and any appenders left by an
		// earlier call, so calling this twice does not duplicate output.
		clearLoggingConfiguration();
		// The cast requires SLF4J to be bound to logback. Any other binding fails here with
		// ClassCastException.
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		Logger rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
		
		// With this false and a null file name, the root logger has no appenders and every event
		// is dropped.
		if(useConsoleAppender) {
			// make an appender
			ConsoleAppender<ILoggingEvent> ca = new ConsoleAppender<ILoggingEvent>();
			ca.setContext(lc);
			ca.setName("console");
			
			// setup message encoder
			LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<ILoggingEvent>();
			// Each component gets the context and is started before the one that uses it. The
			// appender is started before it is attached to the root logger.
			encoder.setContext(lc);
			encoder.setCharset(Charset.forName("UTF-8"));
			TTLLLayout layout = new TTLLLayout();
			layout.setContext(lc);
			layout.start();
			encoder.setLayout(layout);

			// set output stream encoder
			ca.setEncoder(encoder);
			
			// start logging loop
			ca.start();
			
			// add to root logger
			rootLogger.addAppender(ca);
		}
		
		if (fileName != null) {
			// make an appender
			FileAppender<ILoggingEvent> fa = new FileAppender<ILoggingEvent>();
			fa.setContext(lc);
			fa.setName("file");
			fa.setFile(fileName);
			// Append is disabled, so an existing file with this name is truncated on every start.
			fa.setAppend(false);
			
			// setup message encoder
			LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<ILoggingEvent>();
			encoder.setContext(lc);
			encoder.setCharset(Charset.forName("UTF-8"));
			TTLLLayout layout = new TTLLLayout();
			layout.setContext(lc);
			layout.start();
			encoder.setLayout(layout);

			// set output stream encoder
			fa.setEncoder(encoder);
			
			// start logging loop
			fa.start();
			
			// add to root logger
			rootLogger.addAppender(fa);
		}
	}

	/**
	 * Sets the logger level according to value
	 * @param verboseLogging create log file verbosely if true
	 */
	public static void setLoggerLevel(boolean verboseLogging) {
		// set logging level
		Logger logger = getRootLogger();
		// Loggers with no level of their own inherit this root level.
		logger.setLevel(verboseLogging ? Level.DEBUG : Level.INFO);
	}

	/**
	 * Stops the logging context, releasing the file handles it holds open.
	 * 
	 * @param logger unused
	 */
	public static void freeLog(Logger logger) {
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Stops every appender in the context, closing the log file; events logged afterwards are
		// not written. The logger argument plays no part.
		loggerContext.stop();
	}

	/**
	 * Gets the root logger (binds if necessary)
	 * @return root logger
	 */
	public static Logger getRootLogger() {
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		Logger rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
		return rootLogger;
	}

	/**
	 * Clears logging configuration so new loggers and appenders can be attached
	 */
	public static void clearLoggingConfiguration() {
		// clear output streams and appenders
	    LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
	    context.reset();
	    // Prints the status only when it holds warnings or errors.
	    StatusPrinter.printInCaseOfErrorsOrWarnings(context); // print status in case of errors should they exist
	}
	
}
