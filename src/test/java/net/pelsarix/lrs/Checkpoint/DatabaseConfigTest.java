/*
 * Checks that the ORMLite config checked in under src/main/res/raw is the one DatabaseConfigUtil
 * writes today, comparing every line except the generation stamp.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * DatabaseConfigUtil, run as a plain Java program, writes the config that DatabaseHelper
 * reads from res/raw.
 */
public class DatabaseConfigTest {

	@Test
	public void writesTheConfigThatTheAppReads() throws Exception {
		File dir = Files.createTempDirectory("config").toFile();
		File raw = new File(dir, "res/raw");
		raw.mkdirs();
		// A separate JVM with the temporary directory as its working directory writes res/raw
		// there, so the checked-in file is never overwritten.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"net.pelsarix.lrs.Checkpoint.data.DatabaseConfigUtil")
				.directory(dir).inheritIO().start();
		assertEquals(0, process.waitFor());
		assertEquals(withoutDate(new File("src/main/res/raw/ormlite_config.txt")),
				withoutDate(new File(raw, "ormlite_config.txt")));
	}

	private static List<String> withoutDate(File file) throws Exception {
		// The stamp line differs on each run, so it is dropped from both files before they are
		// compared.
		return Files.readAllLines(file.toPath()).stream()
				.filter(line -> !line.startsWith("# generated on")).collect(Collectors.toList());
	}
}
