/*
 * Races TCP connections to up to two resolved addresses and keeps whichever socket connects first,
 * exposing it as one BatchConnection. Each SocketEndpoint owns a sender thread that creates and
 * connects its socket and then drains a packet queue as framed writes, plus a receiver thread,
 * started after connect, that parses frames and hands packets to the connection listener. Both
 * endpoints share one ConnectionWatcher, whose flags let only the first connect raise onOpen and
 * only the final failure raise onError. Call setListener and setMode before sendChunks, then
 * send2; close stops both endpoints.
 */
package com.milalia.eptt.jcommon;

import app.core.BatchConnection;
import app.core.Chunks.Chunk;
import app.core.Connection;
import app.core.DebugLog;

import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

final class DualSocketConnection implements BatchConnection
{
   /**
    * Sequential per-connection number, used only in log tags and thread names; both endpoints of
    * one connection share it.
    */
   private static int nextId = 0;
   private final TcpTransport owner;
   private final int id;
   /**
    * Receives onOpen, onError and every received packet; it is called from endpoint threads, so it
    * must be set before sendChunks.
    */
   private Connection.ConnectionListener callbacks = null;
   private final SocketEndpoint socketA;
   private final SocketEndpoint socketB;

   public DualSocketConnection(TcpTransport t)
   {
      owner = t;
      id = nextId++;
      socketA = new SocketEndpoint("A");
      socketB = new SocketEndpoint("B");
      // One watcher for both endpoints, so its connected and disconnected flags judge the race
      // between them.
      final ConnectionWatcher w = new ConnectionWatcher();
      socketA.setListener(w);
      socketB.setListener(w);
   }

   @Override
   public void setListener(Connection.ConnectionListener listener)
   {
      callbacks = listener;
   }

   /**
    * Prefers A, then B. True only means the packet was queued; write failures surface later
    * through onError.
    */
   @Override
   public boolean send2(Packet s)
   {
      if (socketA.isConnected())
      {
         socketA.send(s);
         return true;
      }
      else if (socketB.isConnected())
      {
         socketB.send(s);
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Stopping both closes their sockets, which unblocks any thread waiting in connect or read.
    */
   @Override
   public void close()
   {
      DebugLog.debug2(8, "TCP[", id, "]: close");
      try
      {
         socketA.stop();
         socketB.stop();
      }
      catch (Exception ignored)
      {
      }
      DebugLog.debug2(8, "TCP[", id, "]: exit close");
   }

   @Override
   public int getLocalPort()
   {
      // Return the local port of a connected socket, or 0.
      if (socketA.isConnected())
      {
         return socketA.getLocalPort();
      }
      else if (socketB.isConnected())
      {
         return socketB.getLocalPort();
      }
      else
      {
         return 0;
      }
   }

   @Override
   public int available()
   {
      // Return the peer port of a connected socket, or 0.
      if (socketA.isConnected())
      {
         return socketA.getPeerPort();
      }
      else if (socketB.isConnected())
      {
         return socketB.getPeerPort();
      }
      else
      {
         return 0;
      }
   }

   /**
    * Between isConnected and the address read, A's lock is released, so A can drop in between; a
    * null from A then falls through to B.
    */
   @Override
   public Chunk peekChunk()
   {
      // Return the local address of a connected socket, or null.
      if (socketA.isConnected())
      {
         final Chunk c = socketA.getLocalAddressInfo();
         if (c != null)
         {
            return c;
         }
      }

      if (socketB.isConnected())
      {
         return socketB.getLocalAddressInfo();
      }
      else
      {
         return null;
      }
   }

   @Override
   public Chunk readChunk()
   {
      // Return the peer address of a connected socket, or null.
      if (socketA.isConnected())
      {
         final Chunk c = socketA.getPeerAddress();
         if (c != null)
         {
            return c;
         }
      }

      if (socketB.isConnected())
      {
         return socketB.getPeerAddress();
      }
      else
      {
         return null;
      }
   }

   /**
    * Returns true once the sender threads are started, before any socket is connected. A null or
    * empty chunks array throws inside the try and yields false. Example: chunks [IPv4, IPv6] sends
    * A to the IPv4 address and B to the IPv6 address, both on the same port.
    */
   @Override
   public boolean sendChunks(final Chunk[] chunks, final int port, final int timeout)
   {
      try
      {
         // Start a socket task for the first resolved address.
         final InetSocketAddress addrA = new InetSocketAddress(InetAddress.getByAddress(chunks[0].data), port);
         DebugLog.debug3(8, "TCP[", id, "]: Connect socket A to ", addrA);
         socketA.connect(addrA, timeout);

         // With one chunk, B is never started; its socket stays null, which isClosed treats as
         // closed, so a failure on A alone is reported at once.
         if (chunks.length > 1)
         {
            // Start a socket task for the second resolved address.
            final InetSocketAddress addrB = new InetSocketAddress(InetAddress.getByAddress(chunks[1].data), port);
            DebugLog.debug3(8, "TCP[", id, "]: Connect socket B to ", addrB);
            socketB.connect(addrB, timeout);
         }

         return true;
      }
      catch (Exception e)
      {
         DebugLog.debug3(1, "TCP[", id, "]: Connect failed: ", e.toString());
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Must come before sendChunks, because each sender reads tos only once, just before connecting.
    */
   @Override
   public void setMode(int tos)
   {
      socketA.setTos(tos);
      socketB.setTos(tos);
   }

   /**
    * Endpoint listeners are only ever invoked after a cast to ConnectionWatcher, so the listener
    * given to an endpoint must be one.
    */
   public interface ConnectionListener
   {
   }

   /**
    * The socket field is read and closed under lock by the caller, sender and receiver threads,
    * which are also the threads that null it after a failure or stop.
    */
   public final class SocketEndpoint
   {
      private final String name;
      private final SocketSender sender;
      private final SocketReceiver receiver;
      private Socket socket = null;
      private ConnectionListener listener;
      private InetSocketAddress remoteAddress = null;
      private int tos = 0;
      private final Object lock = new Object();

      public SocketEndpoint(String name)
      {
         this.name = name;
         sender = new SocketSender(name);
         receiver = new SocketReceiver(name);
      }

      /**
       * Holds the value passed to connect as its timeout and becomes the priority of both threads,
       * so it must lie in Thread's priority range or start throws IllegalArgumentException.
       */
      private int priority;

      public int getLocalPort()
      {
         synchronized (lock)
         {
            return (socket != null && socket.isConnected()) ? socket.getLocalPort() : 0;
         }
      }

      /**
       * The lock is held only to read the address; the chunk is built afterwards. The result is
       * null when the socket is absent or not connected.
       */
      public Chunk getPeerAddress()
      {
         final InetAddress remote;

         synchronized (lock)
         {
            remote = (socket != null && socket.isConnected()) ? socket.getInetAddress() : null;
         }

         if (remote != null)
         {
            final Chunk c = new Chunk();
            // Address family: 1 for IPv6, 0 for IPv4.
            c.length = (remote instanceof Inet6Address) ? 1 : 0;
            c.data = remote.getAddress();
            return c;
         }
         else
         {
            return null;
         }
      }

      public int getPeerPort()
      {
         synchronized (lock)
         {
            return (socket != null && socket.isConnected()) ? socket.getPort() : 0;
         }
      }

      public boolean isConnected()
      {
         synchronized (lock)
         {
            return socket != null && socket.isConnected();
         }
      }

      public boolean isClosed()
      {
         synchronized (lock)
         {
            return socket == null || socket.isClosed();
         }
      }

      /**
       * Flags are cleared before the socket is closed, so the exceptions the close causes in the
       * blocked threads see running false and are not reported as errors.
       */
      public void stop()
      {
         receiver.stop();
         sender.running = false;

         synchronized (lock)
         {
            if (socket != null)
            {
               DebugLog.debug3(8, "TCP[", name, id, "]: Close socket");
               try
               {
                  socket.close();
               }
               catch (IOException ignored1)
               {
               }
               socket = null;
            }
         }

         // Wakes a sender parked in queue.wait so it can see running false and exit.
         sender.stop();

         DebugLog.debug3(8, "TCP[", name, id, "]: exit stop");
      }

      public void setListener(ConnectionListener listener)
      {
         this.listener = listener;
      }

      public void setTos(int tos)
      {
         // Applied when the sender creates the socket, before connecting.
         this.tos = tos;
      }

      /**
       * A Thread can be started only once, so each endpoint can be connected a single time.
       */
      public void connect(final InetSocketAddress addr, final int timeout)
      {
         remoteAddress = addr;
         priority = timeout;
         sender.start();
      }

      public Chunk getLocalAddressInfo()
      {
         final InetAddress local;

         synchronized (lock)
         {
            local = (socket != null && socket.isConnected()) ? socket.getLocalAddress() : null;
         }

         if (local != null)
         {
            final Chunk c = new Chunk();
            // Address family: 1 for IPv6, 0 for IPv4.
            c.length = (local instanceof Inet6Address) ? 1 : 0;
            c.data = local.getAddress();
            return c;
         }
         else
         {
            return null;
         }
      }

      /**
       * Packets queued before the socket connects wait in the queue and go out once the sender
       * enters its loop.
       */
      public boolean send(Packet s)
      {
         sender.enqueue(s);
         return true;
      }

      public final class SocketSender implements Runnable
      {
         private final Thread thread;
         private OutputStream output = null;
         /**
          * Cleared by stop or by an interrupt while waiting; it is never set back to true.
          */
         private boolean running = true;
         private final Vector<Packet> queue = new Vector<Packet>();

         public SocketSender(String name)
         {
            this.thread = new Thread(this, "TcpTx-" + name + id);
         }

         public void start()
         {
            thread.setPriority(priority);
            thread.start();
         }

         public void stop()
         {
            DebugLog.debug3(8, "TCP[", name, id, "]: Sender.stop");
            running = false;
            synchronized (queue)
            {
               queue.notifyAll();
            }
         }

         @Override
         public void run()
         {
            // Steps: create the socket, connect it, start the receiver, report the connection,
            // then loop sending queued packets until stopped.
            Socket s;
            try
            {
               s = new Socket();
               socket = s;
            }
            catch (Exception e)
            {
               DebugLog.debug4(8, "TCP[", name, id, "]: SocketException: ", e.toString());
               socket = null;
               ((ConnectionWatcher) listener).onDisconnected(SocketEndpoint.this, e.toString());
               return;
            }

            try
            {
               DebugLog.debug4(8, "TCP[", name, id, "]: Connect to ", remoteAddress);
               final Socket s1;
               synchronized (lock)
               {
                  // If stop ran first, s1 is null and the connect is skipped, although the code
                  // below still runs.
                  s1 = (running && (socket != null)) ? socket : null;
               }
               if (s1 != null)
               {
                  s1.setTcpNoDelay(true);
                  s1.setKeepAlive(true);
                  // Configure socket after creating but before connecting.
                  if ((tos > 0) & (tos < 256))
                  {
                     DebugLog.debug4(8, "TCP[", name, id, "]: set TOS=", tos);
                     s1.setTrafficClass(tos);
                  }
                  // The connect timeout is fixed by the transport's IP version (20 seconds when it
                  // is 20, otherwise 10); the timeout given to sendChunks is not used here.
                  s1.connect(remoteAddress, (owner.getIpVersion() == 20) ? 20000 : 10000);
               }
            }
            catch (Exception e)
            {
               DebugLog.debug4(8, "TCP[", name, id, "]: SocketException: ", e.toString());
               // A failed connect, including one forced by stop closing the socket, reports here
               // without checking running. The watcher then ignores it unless the other endpoint
               // is also done.
               synchronized (lock)
               {
                  if (socket != null)
                  {
                     try
                     {
                        socket.close();
                     }
                     catch (IOException ignored)
                     {
                     }
                     socket = null;
                  }
               }
               ((ConnectionWatcher) listener).onDisconnected(SocketEndpoint.this, e.toString());
               return;
            }

            try
            {
               if (running)
               {
                  receiver.start();
               }

               final Chunk peer;
               final Chunk local;
               synchronized (lock)
               {
                  if (running && (socket != null))
                  {
                     output = socket.getOutputStream();
                     peer = getPeerAddress();
                     local = getLocalAddressInfo();
                  }
                  else
                  {
                     peer = null;
                     local = null;
                  }
               }

               // onConnected makes the watcher stop the other endpoint, so the losing connect
               // attempt fails and reports a disconnect that the watcher does not forward.
               if (running)
               {
                  owner.setLocalAddress(local.data);
                  DebugLog.debug0(8, "TCP[" + name + id + "]: connected from "
                        + Helpers.toHexString(local.data) + ":" + getLocalPort() + " to "
                        + Helpers.toHexString(peer.data) + ":" + getPeerPort());
                  ((ConnectionWatcher) listener).onConnected(SocketEndpoint.this);
               }

               DebugLog.debug3(8, "TCP[", name, id, "]: enter sender run loop");
               // The queue monitor is held while writing, so enqueue on another thread blocks
               // until the current batch is written; wait releases it.
               synchronized (queue)
               {
                  while (running)
                  {
                     while (queue.isEmpty() && running)
                     {
                        try
                        {
                           queue.wait();
                        }
                        catch (InterruptedException e)
                        {
                           DebugLog.exception(e);
                           running = false;
                        }
                     }

                     DebugLog.debug5(64, "TCP[", name, id, "]: Sender wake-up to send ", queue.size(), " items.");

                     // Packets go out in queue order. A write failure is reported to the watcher,
                     // but the loop keeps running until stop clears the flag.
                     while (running && !queue.isEmpty())
                     {
                        try
                        {
                           final Packet p = queue.firstElement();
                           queue.removeElement(p);

                           final byte[] buf;

                           // Frame: two 0xFE header bytes, 16-bit big-endian length, payload.
                           buf = new byte[p.len + 4];

                           buf[0] = -2;
                           buf[1] = -2;
                           buf[2] = (byte) ((p.len >> 8) & 0xff);
                           buf[3] = (byte) (p.len & 0xff);

                           System.arraycopy(p.data, 0, buf, 4, p.len);

                           output.write(buf);
                        }
                        catch (final Exception e)
                        {
                           DebugLog.debug3(2, "TCP[", name, id, "]: ERROR_WRITE_FAILED");
                           if (running)
                           {
                              ((ConnectionWatcher) listener).onDisconnected(SocketEndpoint.this, e.toString());
                           }
                        }
                     }
                  }
               }
               DebugLog.debug3(8, "TCP[", name, id, "]: Exiting TCP sender thread");
            }
            catch (Exception e)
            {
               // After stop, the running check keeps errors caused by the close from being
               // reported.
               if (running)
               {
                  DebugLog.exception(e);

                  synchronized (lock)
                  {
                     if (socket != null)
                     {
                        try
                        {
                           socket.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                        socket = null;
                     }
                  }

                  ((ConnectionWatcher) listener).onDisconnected(SocketEndpoint.this, e.toString());
               }
            }
         }

         /**
          * Always returns true; notifyAll wakes a sender parked on the empty queue.
          */
         public boolean enqueue(Packet s)
         {
            DebugLog.debug4(64, "TCP[", name, id, "]: queue sendPacket: ", s.len);

            synchronized (queue)
            {
               queue.addElement(s);
               queue.notifyAll();
            }
            return true;
         }
      }

      public final class SocketReceiver implements Runnable
      {
         private final Thread thread;
         private InputStream input = null;
         private boolean running = true;

         public SocketReceiver(String name)
         {
            this.thread = new Thread(this, "TcpRx-" + name + id);
         }

         public void start()
         {
            DebugLog.debug3(8, "TCP[", name, id, "]: start receiver thread");
            thread.setPriority(priority);
            thread.start();
         }

         public void stop()
         {
            DebugLog.debug3(8, "TCP[", name, id, "]: Receiver.stop");
            running = false;
         }

         @Override
         public void run()
         {
            try
            {
               synchronized (lock)
               {
                  // If stopped before this point, input is null and the first read throws; with
                  // running false, that is not reported.
                  input = (!running || (socket == null)) ? null : socket.getInputStream();
               }
               DebugLog.debug3(8, "TCP[", name, id, "]: Enter receiver run loop");

               while (running)
               {
                  // Search for the first 0xFE header byte.

                  int n = -1;
                  int b = -1;
                  // Bytes before the first 0xFE are skipped; n counts how many were discarded when
                  // EOF hits.
                  while (b != 254)
                  {
                     b = input.read();
                     n++;
                     if (b < 0)
                     {
                        DebugLog.debug4(2, "TCP[", name, id, "]: Read byte fail H1. Discards ", Integer.toString(n));
                        throw new IOException();
                     }
                  }

                  // Search for the second 0xFE header byte.

                  n = -1;
                  b = -1;
                  // This reads up to the next 0xFE, so any bytes between the two header bytes are
                  // discarded too.
                  while (b != 254)
                  {
                     b = input.read();
                     n++;
                     if (b < 0)
                     {
                        DebugLog.debug4(2, "TCP[", name, id, "]: Read byte fail H2. Discards ", Integer.toString(n));
                        throw new IOException();
                     }
                  }

                  // Read the two-byte packet length.

                  int H = input.read();
                  int L = input.read();

                  if (H < 0 || L < 0)
                  {
                     DebugLog.debug6(2, "TCP[", name, id, "]: Read byte fail L: ", Integer.toString(H), ": ", Integer.toString(L));
                     throw new IOException();
                  }

                  // Example: H 1 and L 44 give a 300-byte payload; the largest possible is 65535.
                  final int packetLength = H * 256 + L;

                  // Allocate the packet.

                  final Packet packet = new Packet(packetLength);
                  packet.len = packetLength;

                  // Read the payload.
                  int d;
                  // Reads one byte at a time; EOF part way through drops the partial packet and
                  // ends the thread through the exception.
                  for (d = 0; d < packet.len; d++)
                  {
                     final int dataByte = input.read();

                     if (dataByte < 0)
                     {
                        DebugLog.debug4(2, "TCP[", name, id, "]: Read byte fail D", d);
                        throw new IOException();
                     }
                     else
                     {
                        packet.data[d] = (byte) dataByte;
                     }
                  }

                  DebugLog.debug5(8, "TCP[", name, id, "]: Got ", packet.len, " byte packet");

                  // Runs on the receiver thread, so the listener must handle calls from that
                  // thread; an exception it throws ends the loop and is treated as a read failure.
                  callbacks.onPacket(packet);
               }
               DebugLog.debug3(8, "TCP[", name, id, "]: Exiting TCP receiver thread");
            }
            catch (Exception e)
            {
               if (running)
               {
                  DebugLog.debug4(2, "TCP[", name, id, "]: Socket read failure: ", e.toString());
                  ((ConnectionWatcher) listener).onDisconnected(SocketEndpoint.this, e.toString());
               }
            }
         }
      }
   }

   /**
    * Only the first successful endpoint opens the connection, and only the last one to fail closes
    * it with an error.
    */
   public final class ConnectionWatcher implements ConnectionListener
   {
      private boolean connected = false;
      private boolean disconnected = false;

      private ConnectionWatcher()
      {
      }

      public void onConnected(SocketEndpoint endpoint)
      {
         synchronized (this)
         {
            DebugLog.debug4(8, "TCP[", id, "]: socket ",
                  (endpoint == socketA) ? "A" : "B", " connected");

            // A second endpoint connecting after the winner is not stopped here; the winner
            // already stopped it when it won.
            if (connected)
            {
               DebugLog.debug2(2, "TCP[", id, "]: socket already connected. Drop this one.");
               return;
            }
            else
            {
               connected = true;
            }
         }

         if (endpoint == socketA)
         {
            DebugLog.debug2(8, "TCP[", id, "]: close socket B");
            socketB.stop();
         }
         else if (endpoint == socketB)
         {
            DebugLog.debug2(8, "TCP[", id, "]: close socket A");
            socketA.stop();
         }

         // Called outside the monitor, after the losing endpoint has been stopped.
         callbacks.onOpen();
      }

      public void onDisconnected(SocketEndpoint endpoint, String reason)
      {
         // Computed before taking the monitor; the reporting endpoint counts as done, and the
         // other counts as done once its socket is null or closed.
         final boolean a_done = (endpoint == socketA) || socketA.isClosed();
         final boolean b_done = (endpoint == socketB) || socketB.isClosed();
         boolean report = false;

         synchronized (this)
         {
            DebugLog.debug5(8, "TCP[", id, "]: socket ",
                  (endpoint == socketA) ? "A" : "B", " disconnected. ", reason);

            if (disconnected)
            {
               DebugLog.debug2(2, "TCP[", id, "]: socket already disconnected. Drop this one.");
               return;
            }
            else
            {
               // Example: A fails while B is still connecting, so B's socket exists and is open;
               // b_done is false and nothing is reported. When B later fails, A's socket is
               // already null, a_done is true, and one error is reported.
               if (((endpoint == socketA) && b_done) || ((endpoint == socketB) && a_done))
               {
                        /* At this point, both sockets are down. */
                  disconnected = true;
                  report = true;
               }
            }
         }

         if (report)
         {
            // Failing without ever connecting also raises a network error through the transport
            // callbacks before onError.
            if (!connected)
            {
               final TcpTransport.TransportCallbacks c = owner.getCallbacks();
               if (c != null)
               {
                  c.onNetworkError(2);
               }
            }
            callbacks.onError(reason);
         }
      }
   }
}
