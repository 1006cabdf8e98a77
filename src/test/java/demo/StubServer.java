package demo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs stubs/server as a child process on a free loopback port, on a copy of its data, and points
 * the system property sdk.server at it. Call it before the SDK's classes are first used.
 */
public class StubServer {
    public final Lines lines = new Lines();
    public final Path data;

    public StubServer() throws Exception {
        data = Files.createTempDirectory("sdk-server");
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process process = new ProcessBuilder(java, "stubs/server/SdkServer.java", "0", data.toString())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println(line);
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reader.setDaemon(true);
        reader.start();
        String listening = lines.await("listening on ", 1);
        System.setProperty("sdk.server", listening.substring(listening.indexOf("http")));
    }

    /** Changes one of app 1000's values in the server's copy of apps.properties. */
    public void setApp(String key, String value) throws Exception {
        Path apps = data.resolve("apps.properties");
        List<String> lines = Files.readAllLines(apps).stream()
                .map(line -> line.startsWith("1000." + key + "=") ? "1000." + key + "=" + value : line)
                .collect(Collectors.toList());
        Files.write(apps, lines);
    }
}
