/*
 * Runs each launcher feature the way a user would, in a child JVM through Launch, and checks what
 * the launcher and the demo application print and what lands in the cache folder. Before each test
 * the temporary folder gets a version "one" jar under app, an app.jnlp naming it, a configuration
 * tracing general, and a small file in a private folder that the sandbox tests try to read.
 */
package gnu.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launcher's jobs, each run as a user runs it: a JVM of its own on a JNLP made here. */
class LauncherTest {
  @TempDir Path dir;
  Path secret;

  @BeforeEach
  void application() throws Exception {
    Files.createDirectories(dir.resolve("app"));
    Launch.jar(dir.resolve("app/app.jar"), "one");
    // This JNLP has no href and sits one folder above its jar.
    Files.writeString(dir.resolve("app.jnlp"), Launch.jnlp("", "<jar href=\"app/app.jar\"/>"));
    Launch.conf(dir, "general", null);
    secret = Files.writeString(Files.createDirectories(dir.resolve("private")).resolve("s.txt"), "s3");
  }

  @Test
  void usageAndVersion() throws Exception {
    // With no arguments the launcher prints the usage, which lists the -s:class option.
    String usage = Launch.run(dir, "");
    assertTrue(usage.contains("Safe Network Launcher (version") && usage.contains("-s:class"), usage);
    String version = Launch.run(dir, "", "-version");
    assertTrue(version.contains("Safe Network Launcher (version"), version);
    assertFalse(version.contains("Usage"), version);
  }

  @Test
  void fileLaunchCachesTheJarAndRunsTheApplication() throws Exception {
    // -f takes a file path, given relative to dir, the child's working folder.
    String out = Launch.run(dir, "", "-f", "app.jnlp");
    assertTrue(out.contains("Launcher: Launching App by Tester"), out);
    assertTrue(out.contains("main one"), out);
    // The cache keeps directory.xml at its root and gives the first application partition 0, which
    // holds the catalog and the jar under its href path.
    assertTrue(Files.exists(dir.resolve("cache/directory.xml")), out);
    assertTrue(Files.exists(dir.resolve("cache/0/catalog.xml")), out);
    assertTrue(Files.exists(dir.resolve("cache/0/app/app.jar")), out);
    assertTrue(out.contains("stream data one"), out);
    // The resource URL uses the zip protocol, and reading it returns the jar's data.txt.
    assertTrue(out.contains("url zip data one"), out);
    // For a file launch, the printed codebase is the JNLP file's own URL.
    assertTrue(out.contains("codebase file:" + dir.resolve("app.jnlp") + " offline false"), out);
    assertTrue(out.contains("unavailable"), out);
    assertTrue(out.contains("no class"), out);
  }

  @Test
  void httpLaunchDownloadsOnceThenUsesTheCache() throws Exception {
    // This JNLP is served from the app folder, so the href app.jar resolves beside it.
    Files.writeString(dir.resolve("app/app.jnlp"), Launch.jnlp("", "<jar href=\"app.jar\"/>"));
    Launch.conf(dir, "general,loader", null);
    try (Launch.Server server = new Launch.Server(dir.resolve("app"))) {
      String first = Launch.run(dir, "", server.url("app.jnlp"));
      // Tracing loader makes the first run log its download; the second run logs none, and the
      // server saw app.jar requested once.
      assertTrue(first.contains("Loader: downloaded: ") && first.contains("main one"), first);
      String second = Launch.run(dir, "", server.url("app.jnlp"));
      assertTrue(second.contains("main one"), second);
      assertFalse(second.contains("Loader: downloaded"), second);
      assertEquals(1, server.hits("/app.jar"));
    }
  }

  @Test
  void localLaunchRunsTheCachedCopyWithoutServer() throws Exception {
    Files.writeString(dir.resolve("app/app.jnlp"), Launch.jnlp("", "<jar href=\"app.jar\"/>"));
    String url;
    try (Launch.Server server = new Launch.Server(dir.resolve("app"))) {
      url = server.url("app.jnlp");
      Launch.run(dir, "", url);
    }
    // -l runs from the cache with the server already closed, and the application sees itself
    // offline.
    String out = Launch.run(dir, "", "-l", url);
    assertTrue(out.contains("main one") && out.contains("offline true"), out);
    // A URL that was never launched has no partition to run from.
    String never = Launch.run(dir, "", "-l", url.replace("app.jnlp", "other.jnlp"));
    assertTrue(never.contains("The application is not in the cache directory"), never);
  }

  @Test
  void errorsShowTheirMessages() throws Exception {
    int port;
    // Binding port 0 and then closing it yields a port with nothing listening, so the connection
    // is refused.
    try (ServerSocket closed = new ServerSocket(0)) {
      port = closed.getLocalPort();
    }
    assertTrue(Launch.run(dir, "", "http://127.0.0.1:" + port + "/a.jnlp")
      .contains("The JNLP document could not be reached"));
    assertTrue(Launch.run(dir, "", "htp:/a.jnlp").contains("The URL is not valid"));
    Files.writeString(dir.resolve("plain.txt"), "not a JNLP");
    assertTrue(Launch.run(dir, "", dir.resolve("plain.txt").toUri().toString())
      .contains("The JNLP document could not be understood"));
    assertTrue(Launch.run(dir, "", "a.jnlp", "b.jnlp").contains("Give only one URL"));
  }

  @Test
  void sandboxRefusesFilesUnlessPermissiveOrPermitted() throws Exception {
    // The private file's path reaches the application as a system property of the child JVM.
    String property = "-Dsecret=" + secret;
    String out = Launch.run(dir, "", property, "-Descape=yes", "-f", "app.jnlp");
    // With escape set, the application's attempts to drop the security manager and to exit are
    // both refused.
    assertTrue(out.contains("manager kept") && out.contains("exit refused"), out);
    assertTrue(out.contains("refused security breach"), out);
    // -p lets the same read through.
    assertTrue(Launch.run(dir, "", property, "-p", "-f", "app.jnlp").contains("read s3"));
    Path catalog = dir.resolve("cache/0/catalog.xml");
    // Adds to the cached catalog an allowDirectory file-read permission for the private folder,
    // named by its real path with symbolic links resolved.
    Files.writeString(catalog, Files.readString(catalog).replace("</jnlp>",
      "<permissions><permission action=\"allowDirectory\" type=\"file-read\" filter=\""
      + secret.getParent().toRealPath() + "\"/></permissions></jnlp>"));
    Path written = secret.resolveSibling("awt.txt");
    out = Launch.run(dir, "", property, "-Dawtwrite=" + written, "-f", "app.jnlp");
    // The recorded permission allows reading only: a write into the same folder from the AWT event
    // thread is still refused, and no file is made.
    assertTrue(out.contains("read s3") && out.contains("awt refused security breach"), out);
    assertFalse(Files.exists(written), out);
  }

  @Test
  void sandboxLetsTheJdkReadItsOwnFilesButRefusesTheApplicationsConnections() throws Exception {
    // The application opens a window here, which needs a display.
    assumeFalse(GraphicsEnvironment.isHeadless());
    Files.writeString(dir.resolve("app/app.jnlp"), Launch.jnlp("", "<jar href=\"app.jar\"/>"));
    try (Launch.Server server = new Launch.Server(dir.resolve("app"))) {
      String out = Launch.run(dir, "", "-Dwindow=yes", "-Dfetch=" + server.url("app.jnlp"), "-f", "app.jnlp");
      assertTrue(out.contains("not fetched security breach") && out.contains("window packed"), out);
      // Zero requests show that neither the URL stream nor the image load reached the server,
      // while the JDK could still build and pack a window.
      assertEquals(0, server.hits("/app.jnlp"), out);
    }
  }

  @Test
  void configurationTracesAndSetsTheProxy() throws Exception {
    // With only general traced, no Cache lines appear.
    assertFalse(Launch.run(dir, "", "-f", "app.jnlp").contains("Cache: "));
    Launch.conf(dir, "general,cache", "proxy.invalid:3128");
    String out = Launch.run(dir, "", "-f", "app.jnlp");
    assertTrue(out.contains("Cache: retrieving stream: demo.App.class"), out);
    // The application sees the configured proxy as the proxyHost and proxyPort properties.
    assertTrue(out.contains("proxy proxy.invalid:3128"), out);
  }

  @Test
  void jarNamedOutsideThePartitionIsNotStored() throws Exception {
    Files.createDirectories(dir.resolve("web/apps"));
    Launch.jar(dir.resolve("web/escape.jar"), "one");
    // The href ../escape.jar points above the JNLP's folder.
    Files.writeString(dir.resolve("web/apps/app.jnlp"), Launch.jnlp("", "<jar href=\"../escape.jar\"/>"));
    try (Launch.Server server = new Launch.Server(dir.resolve("web"))) {
      String out = Launch.run(dir, "", server.url("apps/app.jnlp"));
      assertTrue(out.contains("The application failed to start") && !out.contains("main one"), out);
      // The launch fails, and nothing is stored at the cache root under the escaping name.
      assertFalse(Files.exists(dir.resolve("cache/escape.jar")), out);
    }
  }

  @Test
  void newerVersionIsDownloadedOnce() throws Exception {
    Path web = dir.resolve("app");
    Files.writeString(web.resolve("app.jnlp"), Launch.jnlp("", "<jar href=\"app.jar\" version=\"1.9\"/>"));
    try (Launch.Server server = new Launch.Server(web)) {
      assertTrue(Launch.run(dir, "", server.url("app.jnlp")).contains("main one"));
      Launch.jar(web.resolve("app.jar"), "two");
      // The test expects 1.10 to count as newer than 1.9, an order that a plain text comparison
      // would reverse.
      Files.writeString(web.resolve("app.jnlp"), Launch.jnlp("", "<jar href=\"app.jar\" version=\"1.10\"/>"));
      assertTrue(Launch.run(dir, "", server.url("app.jnlp")).contains("main two"));
      assertTrue(Launch.run(dir, "", server.url("app.jnlp")).contains("main two"));
      // There are two requests for the jar, one per version; the third run uses the cache.
      assertEquals(2, server.hits("/app.jar"));
    }
  }

  @Test
  void cleanDeletesTheCacheOnlyAfterYes() throws Exception {
    Launch.run(dir, "", "-f", "app.jnlp");
    // Answering n to the [y/N] prompt keeps the cache.
    assertTrue(Launch.run(dir, "n\n", "-c").contains("[y/N]"));
    assertTrue(Files.exists(dir.resolve("cache/0/app/app.jar")));
    Launch.run(dir, "y\n", "-c");
    assertFalse(Files.exists(dir.resolve("cache")));
    // -c together with -f cleans after the y answer and then launches, storing the jar again.
    String out = Launch.run(dir, "y\n", "-c", "-f", "app.jnlp");
    assertTrue(out.contains("main one"), out);
    assertTrue(Files.exists(dir.resolve("cache/0/app/app.jar")));
  }

  @Test
  void unlimitedAllowsWithoutAsking() throws Exception {
    // Input is empty, so the read succeeds with no answer given to any prompt.
    String out = Launch.run(dir, "", "-Dsecret=" + secret, "-u", "-f", "app.jnlp");
    assertTrue(out.contains("read s3"), out);
  }

  @Test
  void securityManagerClassReplacesTheLaunchersOwn() throws Exception {
    Path classes = Files.createDirectories(dir.resolve("conf/test"));
    // Loud is compiled into conf, which Launch.run puts on the child's classpath; its constructor
    // passes the instance, the cache and two Runnables on to LauncherSecurityManager.
    Files.writeString(classes.resolve("Loud.java"), "package test; import gnu.launcher.*;\n"
      + "public class Loud extends LauncherSecurityManager {\n"
      + "  public Loud(Instance i, Cache c, Runnable r, Runnable s) { super(i, c, r, s);"
      + " System.out.println(\"loud manager\"); } }");
    Launch.compile(dir.resolve("conf"), classes.resolve("Loud.java"));
    String out = Launch.run(dir, "", "-s:test.Loud", "-f", "app.jnlp");
    assertTrue(out.contains("loud manager") && out.contains("main one"), out);
    // Naming a class that does not exist ends in the general error message.
    assertTrue(Launch.run(dir, "", "-s:test.None", "-f", "app.jnlp").contains("Something went wrong"));
  }

  @Test
  void absoluteJarUrlServesResources() throws Exception {
    try (Launch.Server server = new Launch.Server(dir.resolve("app"))) {
      // The jar's href is a full URL to the same server rather than a relative name.
      Files.writeString(dir.resolve("app/abs.jnlp"),
        Launch.jnlp("", "<jar href=\"" + server.url("app.jar") + "\"/>"));
      String out = Launch.run(dir, "", server.url("abs.jnlp"));
      assertTrue(out.contains("stream data one") && out.contains("url zip data one"), out);
    }
  }
}
