/*
 * Serves class bytes, URLs and streams from the cache to any thread, with one worker thread
 * running run() to handle requests in order. A caller locks its request, queues it, notifies the
 * worker and waits; the worker takes the oldest request, computes the reply under the request's
 * lock and wakes the caller. Failures travel back as LoaderException reply objects and are
 * rethrown in the calling thread. When a loader is present, a resource found invalid in the cache
 * first has the streams the catalog lists for it downloaded and stored, and is then answered from
 * the cache.
 */
package gnu.launcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class provides an ordered means of processing requests for data, URLs
 * or streams from a cache. Requests can be made from any thread; they are
 * queued and handled one at a time by the resource manager's own thread,
 * which downloads invalid resources through the loader before answering.
 */
class LauncherResourceManager
   implements ResourceManager, Runnable
{
   /**
    * Request type codes that getCachedResource switches on; any other value yields a null reply.
    */
   private static final int BYTES = 1;
   private static final int URL = 2;
   private static final int STREAM = 3;
   /**
    * When 100 requests are already queued, a new caller gets an Error instead of being queued.
    */
   private static final int MAX_REQUESTS = 100;
   private Instance instance;
   private Loader loader;
   private Cache cache;
   private DownloadIndicator downloadIndicator;

   public LauncherResourceManager(Instance instance, Loader loader, Cache cache,
      DownloadIndicator downloadIndicator, int blockSize)
         throws LoaderException
   {
      this.instance = instance;
      this.loader = loader;
      this.cache = cache;
      this.downloadIndicator = downloadIndicator;
      this.blockSize = blockSize;
      // In local mode there is no loader, so the cache is not validated against a catalog.
      if (loader != null) {
         cache.validate(loader.getCatalog());
      }
   }

   /**
    * The loader's catalog is preferred; a LoaderException yields null, which getMainClass passes
    * on.
    */
   public Catalog getCatalog() {
      try {
         if (loader != null) {
            return loader.getCatalog();
         } else {
            return cache.getCatalog();
         }
      } catch (LoaderException E) {
         return null;
      }
   }
   public String getMainClass() {
      Catalog catalog = getCatalog();

      return (catalog == null) ? null : catalog.getMainClass();
   }

   public byte[] getBytes(String resource) throws LoaderException {
      Instance.log("bytes: " + resource, Instance.RESOURCE);

      // Blocks until the worker thread answers, so it needs run() active on another thread; a call
      // made from the worker thread itself would wait forever.
      Object reply = requestAndWait(resource, BYTES);

      if (reply instanceof LoaderException) {
         throw (LoaderException) reply;
      }
      return (byte[]) reply;
   }

   public URL getURL(String resource) throws LoaderException {
      Instance.log("url: " + resource, Instance.RESOURCE);

      Object reply = requestAndWait(resource, URL);

      if (reply instanceof LoaderException) {
         throw (LoaderException) reply;
      }
      return (URL) reply;
   }

   public InputStream getStream(String resource) throws LoaderException {
      Instance.log("stream: " + resource, Instance.RESOURCE);

      Object reply = requestAndWait(resource, STREAM);

      if (reply instanceof LoaderException) {
         throw (LoaderException) reply;
      }
      return (InputStream) reply;
   }

   public DownloadIndicator getDownloadIndicator() {
      return downloadIndicator;
   }

   public void setDownloadIndicator(DownloadIndicator downloadIndicator) {
      this.downloadIndicator = downloadIndicator;
   }

   public void run() {
      for (;;) {
         Request request;

         synchronized (requests) {
            // Waiting in a loop guards against spurious wakeups; an interrupt ends the worker and
            // leaves queued requests unanswered.
            while (requests.isEmpty()) {
               try {
                  requests.wait();
               } catch (InterruptedException E) {
                  return;
               }
            }
            request = (Request) requests.firstElement();
            requests.removeElementAt(0);
         }
         // The reply is set while holding the request's lock, so the waiting caller cannot wake
         // before it is stored.
         synchronized (request) {
            try {
               request.reply = getValidResource(request.resource,
                  request.type);
            } catch (LoaderException E) {
               request.reply = E;
            }
            request.notifyAll();
         }
      }
   }

   private static class Request {
      public String resource;
      public int type;
      public Object reply;

      public Request(String resource, int type) {
         this.resource = resource;
         this.type = type;
         this.reply = null;
      }
   }

   private Vector requests = new Vector();
   private int blockSize;

   private Object requestAndWait(String resource, int type) {
      Request request = new Request(resource, type);

      // The caller holds the request's lock before queueing it, so the worker cannot notify before
      // the caller is waiting. The lock order request then requests does not conflict with the
      // worker, which never holds both at once.
      synchronized (request) {
         synchronized (requests) {
            if (requests.size() >= MAX_REQUESTS) {
               throw new Error("Too many resource manager requests!");
            }
            requests.addElement(request);
            requests.notifyAll();
         }
         try {
            // There is a single wait and no loop; after an interrupt the reply returned may still
            // be null.
            request.wait();
         } catch (InterruptedException E) {
            E.printStackTrace();
         }
      }
      return request.reply;
   }

   private Object getValidResource(String resource, int type)
      throws LoaderException
   {
      StreamDescriptor stream = new StreamDescriptor(resource);

      // With no loader, or with a valid cache entry, the resource is served straight from the
      // cache.
      if ((loader == null) || (cache.isValid(stream))) {
         return getCachedResource(stream, type);
      }
      Instance.log("stream invalid: " + resource, Instance.RESOURCE);
      if (loader != null) {
         Enumeration dependencies = loader.getCatalog().getStreamsFor(stream);

         while (dependencies.hasMoreElements()) {
            StreamDescriptor dependency = (StreamDescriptor) dependencies.nextElement();

            if (!cache.isValid(dependency)) {
               Instance.log("loading: " + dependency.name, Instance.RESOURCE);
               byte[] data;

               try (InputStream input = loader.getStream(dependency)) {
                  // update is true here so the download indicator shows progress for network
                  // reads.
                  data = bytesFromStream(input, dependency.size, true);
               } catch (IOException E) {
                  // A failed download throws "network", and streams stored earlier in the loop
                  // stay in the cache.
                  throw new LoaderException("network");
               }
               cache.store(dependency, data);
            }
         }
      }
      return getCachedResource(stream, type);
   }

   private Object getCachedResource(StreamDescriptor stream, int type)
      throws LoaderException
   {
      InputStream result;

      switch (type) {
      case BYTES:
         result = cache.getStream(stream);
         // A cache miss gives a null reply, which getBytes returns as null and the class loader
         // turns into ClassNotFoundException.
         if (result == null)
            return null;
         try (InputStream input = result) {
            // Reading from the cache does not drive the download indicator.
            return bytesFromStream(input, stream.size, false);
         } catch (IOException E) {
            E.printStackTrace();
            throw new CacheException("loadCache");
         }
      case URL:
         return cache.getURL(stream);
      case STREAM:
         return cache.getStream(stream);
      default:
         return null;
      }
   }

   /**
    * The stream is read in blockSize chunks into a growing buffer. A positive size only sets its
    * initial capacity; with size 0 it starts at blockSize, for example 2048, and grows as needed.
    * A null stream throws IOException, which getValidResource reports as "network".
    */
   private byte[] bytesFromStream(final InputStream inputStream, long size,
      boolean update)
         throws IOException
   {
      if (inputStream == null) {
         throw new IOException();
      }
      if (downloadIndicator == null) {
         update = false;
      }
      ByteArrayOutputStream buffer;

      if (size > 0) {
         buffer = new ByteArrayOutputStream((int) size);
      } else {
         buffer = new ByteArrayOutputStream(blockSize);
      }
      if (update) {
         downloadIndicator.startDownload(size);
      }
      byte[] data = new byte[blockSize];
      int transferred = 0;

      for (;;) {
         int actual;

         // Only end of stream (-1) stops the loop, so a read of 0 bytes just loops again.
         if ((actual = inputStream.read(data, 0, blockSize)) <= -1) {
            break;
         }
         buffer.write(data, 0, actual);
         transferred += actual;
         if (update) {
            downloadIndicator.updateDownload(transferred);
         }
      }
      if (update) {
         downloadIndicator.stopDownload();
      }
      return buffer.toByteArray();
   }
}
