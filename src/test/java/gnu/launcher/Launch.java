/*
 * Helpers that let tests drive the launcher end to end. jar compiles APP with its version marker
 * replaced and packs the class with data.txt. jnlp and conf write the JNLP text and the
 * configuration folder. run and java start the launcher in a child JVM and return everything it
 * printed. Server hands out a folder's files over HTTP and counts requests, so tests can see what
 * was downloaded.
 */
package gnu.launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

/**
 * Test helpers: builds a small application jar, serves a folder over HTTP on loopback, and runs
 * the launcher or the generator as a JVM of its own, as a user would.
 */
public class Launch {
  /** The application: it reports what it gets from the launcher, one line a job. */
  static final String APP = String.join("\n",
    "package demo;",
    "import javax.jnlp.*;",
    "public class App {",
    "  public static void main(String[] a) throws Exception {",
    "    ClassLoader l = App.class.getClassLoader();",
    "    System.out.println(\"main VERSION\");",
    "    System.out.println(\"stream \" + new String(l.getResourceAsStream(\"data.txt\").readAllBytes()));",
    "    java.net.URL u = l.getResource(\"data.txt\");",
    "    System.out.println(\"url \" + u.getProtocol() + \" \" + new String(u.openStream().readAllBytes()));",
    "    BasicService b = (BasicService) ServiceManager.lookup(\"javax.jnlp.BasicService\");",
    "    System.out.println(\"codebase \" + b.getCodeBase() + \" offline \" + b.isOffline());",
    "    try { ServiceManager.lookup(\"javax.jnlp.None\"); } catch (UnavailableServiceException e) {",
    "      System.out.println(\"unavailable\"); }",
    "    try { Class.forName(\"demo.Missing\"); } catch (ClassNotFoundException e) { System.out.println(\"no class\"); }",
    "    if (System.getProperty(\"escape\") != null) { try { System.setSecurityManager(null); } catch (SecurityException e) {",
    "      System.out.println(\"manager kept\"); } try { System.exit(3); } catch (SecurityException e) { System.out.println(\"exit refused\"); } }",
    "    System.out.println(\"proxy \" + System.getProperty(\"proxyHost\") + \":\" + System.getProperty(\"proxyPort\"));",
    "    String f = System.getProperty(\"secret\");",
    "    if (f != null) try { System.out.println(\"read \" + new String(new java.io.FileInputStream(f).readAllBytes()));",
    "    } catch (Throwable e) { System.out.println(\"refused \" + e.getMessage()); }",
    "    if (System.getProperty(\"awtwrite\") != null) java.awt.EventQueue.invokeAndWait(() -> { try {",
    "      new java.io.FileOutputStream(System.getProperty(\"awtwrite\")).close(); System.out.println(\"awt wrote\");",
    "      } catch (Throwable e) { System.out.println(\"awt refused \" + e.getMessage()); } });",
    "    if (System.getProperty(\"fetch\") != null) try { new java.net.URL(System.getProperty(\"fetch\")).openStream();",
    "      System.out.println(\"fetched\"); } catch (Throwable e) { System.out.println(\"not fetched \" + e.getMessage()); }",
    "    if (System.getProperty(\"fetch\") != null) try { java.awt.MediaTracker t = new java.awt.MediaTracker(new java.awt.Canvas());",
    "      t.addImage(java.awt.Toolkit.getDefaultToolkit().createImage(new java.net.URL(System.getProperty(\"fetch\"))), 0);",
    "      t.waitForAll(5000); } catch (SecurityException e) { System.out.println(\"image refused\"); }",
    "    if (System.getProperty(\"window\") != null) { javax.swing.JFrame w = new javax.swing.JFrame(\"w\");",
    "      w.add(new javax.swing.JLabel(\"label\")); w.pack(); w.dispose(); System.out.println(\"window packed\"); }",
    "  }",
    "}");

  /** Compiles the application printing version into a jar that also holds data.txt. */
  static Path jar(Path jar, String version) throws Exception {
    // The sources sit beside the jar, inside the test's temporary folder.
    Path src = Files.createTempDirectory(jar.getParent(), "src");
    Path file = src.resolve("App.java");
    // Both the printed main line and data.txt carry the version, so output such as "main two"
    // shows which jar ran.
    Files.writeString(file, APP.replace("VERSION", version));
    compile(src, file);
    // Closing the jar stream writes the central directory, so the jar is complete before it is
    // returned.
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("demo/App.class"));
      out.write(Files.readAllBytes(src.resolve("demo/App.class")));
      out.putNextEntry(new ZipEntry("data.txt"));
      out.write(("data " + version).getBytes(StandardCharsets.UTF_8));
    }
    return jar;
  }

  static void compile(Path classes, Path source) {
    // The test JVM's classpath lets App compile against javax.jnlp; a nonzero result means
    // compilation failed.
    assertTrue(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
      "-cp", System.getProperty("java.class.path"), source.toString()) == 0);
  }

  /**
   * href is pasted straight after <jnlp, so callers pass either an empty string or text starting
   * with a space.
   */
  static String jnlp(String href, String jars) {
    return "<?xml version=\"1.0\"?>\n<jnlp" + href + ">\n<information><title>App</title>"
      + "<vendor>Tester</vendor></information>\n<resources>" + jars + "</resources>\n"
      + "<application-desc main-class=\"demo.App\"/>\n</jnlp>\n";
  }

  /** A configuration folder, to go on the classpath before the launcher's classes. */
  static Path conf(Path dir, String trace, String proxy) throws Exception {
    Path conf = Files.createDirectories(dir.resolve("conf"));
    // The cache path points into dir, so each test starts with a cache of its own.
    Files.writeString(conf.resolve("configuration.xml"), "<configuration><trace>" + trace
      + "</trace><cache type=\"file\"><path>" + dir.resolve("cache") + "</path></cache>"
      + (proxy == null ? "" : "<proxy>" + proxy + "</proxy>") + "</configuration>");
    // launches record themselves here, not in the list.xml of the classes under test
    Files.writeString(conf.resolve("list.xml"), "<lists><list name=\"Recent\"/></lists>");
    return conf;
  }

  /** Runs the launcher in dir with its conf folder; options starting -D go to the JVM. */
  static String run(Path dir, String input, String... args) throws Exception {
    return java(dir, input, dir.resolve("conf") + File.pathSeparator
      + System.getProperty("java.class.path"), "gnu.launcher.Instance", args);
  }

  /** Runs mainClass and asserts that it ends by itself; gives what it printed. */
  public static String java(Path dir, String input, String classpath, String mainClass, String... args)
    throws Exception
  {
    // The child runs the same JDK as the tests.
    List<String> command = new ArrayList<>(List.of(
      Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classpath));
    List<String> rest = new ArrayList<>(List.of(mainClass));
    // For example, the arguments -Dsecret=x, -f and app.jnlp become java -cp ... -Dsecret=x
    // gnu.launcher.Instance -f app.jnlp, and the application running in that JVM reads the
    // properties back.
    for (String arg : args) {
      (arg.startsWith("-D") ? command : rest).add(arg);
    }
    command.addAll(rest);
    // Output goes to a file rather than a pipe, so a child that prints a lot never blocks waiting
    // for a reader; stderr is merged into it.
    Path log = Files.createTempFile(dir, "launch", ".txt");
    Process process = new ProcessBuilder(command).directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(log.toFile()).start();
    // Closing stdin after writing the input gives the child an end of input after, for example, a
    // "y\n" answer.
    try (OutputStream stdin = process.getOutputStream()) {
      stdin.write(input.getBytes(StandardCharsets.UTF_8));
    }
    boolean ended = process.waitFor(30, TimeUnit.SECONDS);
    // The child is killed whether or not it ended, so a launcher left hanging, for instance with a
    // window open, does not outlive the test.
    process.destroyForcibly();
    String output = Files.readString(log);
    // The assertion comes after reading the log, so its message shows what the child printed.
    assertTrue(ended, "did not end: " + output);
    return output;
  }

  /** Serves the files of a folder on loopback, counting the requests for each path. */
  static class Server implements AutoCloseable {
    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    final HttpServer server;

    Server(Path root) throws Exception {
      // Port 0 lets the system pick a free port, which url reads back.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
        String path = exchange.getRequestURI().getPath();
        // Every request is counted, including those answered with 404.
        hits.merge(path, 1, Integer::sum);
        // The leading slash is dropped so the path resolves inside root.
        Path file = root.resolve(path.substring(1));
        if (Files.isRegularFile(file)) {
          byte[] data = Files.readAllBytes(file);
          exchange.sendResponseHeaders(200, data.length);
          exchange.getResponseBody().write(data);
        } else {
          // A length of -1 sends the 404 with no body.
          exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
      });
      server.start();
    }

    String url(String path) {
      return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    int hits(String path) {
      // Paths never requested count as zero.
      return hits.getOrDefault(path, 0);
    }

    public void close() {
      // stop(0) closes at once without waiting for open exchanges.
      server.stop(0);
    }
  }
}
