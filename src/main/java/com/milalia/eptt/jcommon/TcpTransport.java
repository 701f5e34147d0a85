/*
 * Creates connections and links for the network layer, resolves hostnames on a background thread,
 * and posts lifecycle and resolve events to the CoreManager event queue reached through the
 * listener. When resolving, it keeps the first IPv4 and the first IPv6 address of a hostname as
 * address chunks, which DualSocketConnection then races. The TransportCallbacks object supplies
 * the network type, signal level and connectivity, and the connecting socket stores the local
 * address here. Events are posted only while a listener is set.
 */
package com.milalia.eptt.jcommon;

import app.core.BatchConnection;
import app.core.Chunks;
import app.core.DataListener;
import app.core.DebugLog;
import app.core2.CoreManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class TcpTransport implements Chunks
{
   private byte[] localAddress = null;
   private TransportCallbacks callbacks = null;
   private Chunks.ChunkMarker listener = null;

   public TcpTransport()
   {
   }

   public void setCallbacks(TransportCallbacks callbacks)
   {
      this.callbacks = callbacks;
   }

   public BatchConnection newConnection()
   {
      return new DualSocketConnection(this);
   }

   /**
    * Falls back to 6 when no callbacks are set; the socket sender picks its connect timeout from
    * this value.
    */
   public int getIpVersion()
   {
      return (callbacks != null) ? callbacks.getNetworkType() : 6;
   }

   public int getPriority()
   {
      return (callbacks != null) ? callbacks.getRssi() : 0;
   }

   /**
    * Each report method requires the listener to be a CoreManager.DeviceEventListener, whose
    * coreManager receives the event.
    */
   public void reportDisconnect()
   {
      ChunkMarker listener = this.listener;
      if (listener != null)
      {
    	  final CoreManager manager = ((CoreManager.DeviceEventListener) listener).coreManager;

         manager.eventQueue
               .post(manager.new DisconnectEvent());
      }
   }

   public void reportStart()
   {
      // Clears DualUdpConnection's hostname cache before the start event is posted.
      DualUdpConnection.clearHostnameCache();

      ChunkMarker listener = this.listener;
      if (listener != null)
      {
    	 final CoreManager manager = ((CoreManager.DeviceEventListener) listener).coreManager;

         manager.eventQueue
               .post(manager.new StartEvent());
      }
   }

   public void setListener(ChunkMarker listener)
   {
      this.listener = listener;
   }

   public void reportStatus(int status)
   {
      ChunkMarker listener = this.listener;
      if (listener != null)
      {
    	 final CoreManager manager = ((CoreManager.DeviceEventListener) listener).coreManager;

         manager.eventQueue
               .post(manager.new StatusEvent(status));
      }
   }

   public DataListener newLink()
   {
      return new HttpClient(this);
   }

   /**
    * Callbacks must be set first, because no null check guards this call.
    */
   public boolean setEnabled(boolean enabled)
   {
      return callbacks.isNetworkConnected(enabled);
   }

   /**
    * Returns false without starting a thread when no listener is set. Otherwise the answer arrives
    * later as a ResolveResultEvent posted from an unnamed thread.
    */
   public boolean resolveAsync(BatchConnection connection, String hostname, boolean allowV6)
   {
      if (listener == null)
      {
         return false;
      }

      Runnable r = () -> resolveHost(hostname, connection);

      new Thread(r).start();

      return true;
   }

   private void resolveHost(String hostname, BatchConnection connection)
   {
      String exception_string = "Unknown";

      // At most one IPv4 and one IPv6 address. Example: a lookup returning [v6a, v4a, v4b, v6b]
      // keeps [v6a, v4a], in the order first seen.
      final ArrayList<InetAddress> filteredResults = new ArrayList<InetAddress>(2);

      InetAddress[] allResults = null;
      try
      {
         allResults = InetAddress.getAllByName(hostname);

         if (allResults != null)
         {
         	boolean gotV4 = false;
         	boolean gotV6 = false;
         	for (final InetAddress address : allResults)
         	{
               DebugLog.debug1(8, "RN: IP Address: ", address.getHostAddress());
               if (!gotV4)
               {
            	  if(address instanceof Inet4Address)
            	  {
                      filteredResults.add(address);
                      gotV4 = true;
            	  }
               }
               if (!gotV6)
               {
            	  if(address instanceof Inet6Address)
            	  {
                      filteredResults.add(address);
                      gotV6 = true;
            	  }
               }
         	}
         }
      }
      catch (Exception e)
      {
         exception_string = e.toString();
      }

      Chunk[] resultChunks;
      // A failed lookup and an empty result both post null chunks, so the receiver of the event
      // must handle null.
      if (filteredResults.size() == 0)
      {
         DebugLog.debug1(2, "RN: Failed to resolve hostname, err=", exception_string);
         resultChunks = null;
      }
      else
      {
         resultChunks = new Chunk[filteredResults.size()];

         for (int i = 0; i < filteredResults.size(); ++i)
         {
            final InetAddress address = filteredResults.get(i);

             // Create "Chunk" for each address belonging to this name.
            final Chunk c = new Chunk();
             // Address family: 1 for IPv6, 0 for IPv4.
            c.length = (address instanceof Inet6Address) ? 1 : 0;
            c.data = address.getAddress();

            resultChunks[i] = c;
         }
      }

      // The listener is read again because it may have changed during the blocking lookup.
      final ChunkMarker listener = this.listener;
      if (listener != null)
      {
    	 final CoreManager manager = ((CoreManager.DeviceEventListener) listener).coreManager;

         manager.eventQueue
               .post(manager.new ResolveResultEvent(connection, hostname, resultChunks));
      }
   }

   /**
    * Returns "(unknown)" when the data is null or is not a valid address length, since
    * getByAddress rejects lengths other than 4 or 16 bytes.
    */
   public String addressToString(Chunk chunk)
   {
      InetAddress addr = null;
      try
      {
         addr = (chunk.data != null) ? InetAddress.getByAddress(chunk.data) : null;
      }
      catch (UnknownHostException ex)
      {
         DebugLog.debug1(1, "RN: Failed to get host address: ", ex.toString());
      }

      final String h = (addr != null) ? addr.getHostAddress() : null;
      return (h != null) ? h : "(unknown)";
   }

   /**
    * Written by the socket sender thread of whichever endpoint connects.
    */
   public void setLocalAddress(byte[] localAddress)
   {
      this.localAddress = localAddress;
   }

   public TransportCallbacks getCallbacks()
   {
      return callbacks;
   }

   public byte[] getLocalAddress()
   {
      return localAddress;
   }

   public interface TransportCallbacks
   {
      int getNetworkType();
      int getRssi();
      boolean isNetworkConnected(boolean exec);
      void onNetworkError(int code);
      Object acquireWakeLock();
      void releaseWakeLock(Object wakeLock);
   }

}
