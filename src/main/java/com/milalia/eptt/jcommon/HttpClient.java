/*
 * Runs one-shot HTTP GET or POST requests on one background thread shared by every client and
 * reports each outcome to a DataCallback. A caller sets the URL, method, headers and body through
 * the setters, sets a listener, then calls start, which takes a wake lock from the transport
 * callbacks and queues an HttpTransaction. The static processor runs queued transactions one at a
 * time in arrival order. Each transaction reads the owning client's fields as they stand when it
 * runs. The transaction field marks a request in flight: setUrl, setMethod, setPostData,
 * setRequestProperty and start refuse to act while it is set, and it is cleared just before the
 * listener hears the result.
 */
package com.milalia.eptt.jcommon;

import app.core.DataListener;
import app.core.DebugLog;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.net.ssl.SSLException;

public final class HttpClient implements DataListener
{
	/**
	 * Gets onData with the body on HTTP 200 or onEvent with a code otherwise; execute calls it
	 * without a null check, so it must be set before the transaction runs.
	 */
	private DataListener.DataCallback listener = null;
    private URL url = null;
    private HttpTransaction transaction = null;
    /**
     * 1 selects POST; every other value sends GET.
     */
    private int method = 0;
    /**
     * Milliseconds, applied to the connection when the transaction runs.
     */
    private int readTimeout = 60000;
    /**
     * Extra headers applied after the fixed User-Agent, so a User-Agent entry here replaces it.
     */
    private final Hashtable<String,String> requestProperties = new Hashtable<String,String>(8);
    /**
     * Raw request body; when set it is sent instead of postParams, and its length becomes the
     * Content-length header.
     */
    private byte[] postData = null;
    /**
     * Form fields URL-encoded into name=value pairs joined by &, sent only when postData is null.
     */
    private final Hashtable<String,String> postParams = new Hashtable<String,String>(8);
    /**
     * Checked after opening the connection, after the response code and after reading; in finally
     * it overrides every other outcome with event 3.
     */
    private boolean cancelled = false;
    /**
     * Wake-lock token taken by start and released when the transaction finishes.
     */
    private Object context = null;
    private InputStream certStream = null; // override ssl socket

    private final TcpTransport configuration;
    
    public HttpClient(final TcpTransport config)
    {
        configuration = config;
    }

    private static boolean validateSelf(HttpClient that)
    {
        return true;
    }

    /**
     * Rejects null names or values and any change while a transaction is pending; a repeated name
     * overwrites the earlier value.
     */
    public boolean setRequestProperty(String name, String value)
    {
    	if (transaction != null || name == null || value == null)
    	{
    		return false;
    	}
    	else
    	{
    		this.requestProperties.put(name, value);
    		return true;
    	}
    }
    
    /**
     * Returns false while a previous transaction is still pending. The wake lock is taken before
     * queuing so it is held until execute releases it, either in its finally block or in its
     * bad-URL branch. Resetting cancelled here means a cancel issued before start has no effect.
     */
    public boolean start()
    {
        if (transaction != null)
        {
        	return false;
        }

		TcpTransport.TransportCallbacks callbacks = this.configuration.getCallbacks();
		if (callbacks != null)
		{
			this.context = callbacks.acquireWakeLock();
		}
        
        this.transaction = new HttpTransaction();
        this.cancelled = false;
        this.processor.enqueue(this.transaction);
	    return true;
    }
    
    public void setListener(DataCallback listener)
    {
        this.listener = listener;
    }
    
    /**
     * Only raises the flag; a request already on the network runs on until the next check in
     * execute, and the listener then gets event 3 instead of data.
     */
    public boolean cancel()
    {
    	cancelled = true;
        return true;
    }
    
    public void setReadTimeout(int readTimeout)
    {
    	this.readTimeout = readTimeout;
    }
    
    /**
     * On a malformed address the previous url is kept and false is returned.
     */
    public boolean setUrl(String address)
    {
    	if (transaction != null)
    	{
    		DebugLog.debug0(1, "HTTP: Already doing a transaction");
    		return false;
    	}
    	else
    	{
		    try
		    {
		        url = new URL(address);
		    }
		    catch (MalformedURLException e)
		    {
			    DebugLog.debug1(2, "HTTP: BAD URL: ", e.toString());
		        return false;
		    }

		    DebugLog.debug1(32, "HTTP: URL: ", url);
			return true;
    	}
    }
    
    /**
     * Clears the request settings for reuse. The wake lock in context is not released, and a
     * queued transaction is not removed from the processor; dropping the field only lets the
     * setters and start act again.
     */
    public void reset()
    {
        url = null;
        method = 0;
        cancelled = false;
        context = null;
        postParams.clear();
        postData = null;
        requestProperties.clear();
        if (transaction != null)
        {
        	DebugLog.debug0(1, "HTTP: transaction not null. clearing anyways.");
        	transaction = null;
        }
    }
    
    public boolean setMethod(int value)
    {
    	if (transaction != null)
    	{
    		DebugLog.debug0(1, "HTTP: Already doing a transaction");
    		return false;
    	}
    	else
    	{
    		method = value;
			return true;
    	}
    }
    
    public boolean setPostData(byte[] data)
    {
    	if (transaction != null)
    	{
    		return false;
    	}
    	else
    	{
    		postData = data;
    		return true;
    	}
    }
    
    /**
     * Not guarded by the pending-transaction check, so a field added before the worker reaches
     * this request is still sent. Null names or values are logged and ignored.
     */
    public void addPostData(String name, String value)
    {
	    DebugLog.debug3(32, "HTTP: addPostData: ", name, ":", value);

	    if (name != null && value != null)
	    {
	    	postParams.put(name, value);
	    }
	    else
	    {
		    DebugLog.debug3(32, "HTTP: Fail addPostData: ", name, ":", value);
	    }
    }
    
    public void setCertStream(InputStream certStream)
    {
    	this.certStream = certStream;
    }
    
    /**
     * Static, so all clients share one queue and one worker thread.
     */
    private static final TransactionProcessor processor = new TransactionProcessor();
    
    /**
     * Serial FIFO executor: enqueue starts the worker thread on first use, and run takes
     * transactions off the queue one at a time.
     */
    public static final class TransactionProcessor implements Runnable
    {
        private final Vector<HttpTransaction> transactions = new Vector<HttpTransaction>();
        private boolean running = false;

        private TransactionProcessor()
        {
        }

		public void enqueue(HttpTransaction transaction)
		{
			DebugLog.debug0(8, "HTTP: addTransaction");

			synchronized(transactions)
			{
				// The flag is set here under the queue lock, so only one worker thread is started.
				if (!running)
				{
					running = true;
					new Thread(this, "HttpTransactionProcessor").start();
				}
				transactions.add(transaction);
				// Wakes the worker if it is blocked waiting on the empty queue.
				transactions.notifyAll();
			}
		}

		@Override
		public void run()
		{
			DebugLog.debug0(8, "HTTP: start transaction processor");
			
			running = true;
			while(running)
			{
			    synchronized (transactions)
			    {
				    while(transactions.isEmpty())
				    {
					    try
					    {
						    transactions.wait();
					    }
					    catch (InterruptedException e)
					    {
						    DebugLog.exception(e);
						    running = false;
					    }
				    }
			    }
			    
			    DebugLog.debug2(8, "HTTP: Wake up to process ", transactions.size(), " transactions.");

			    if (running && !transactions.isEmpty())
				{
			    	HttpTransaction transaction = null;					
					// The head is removed under the lock but executed outside it, so other threads
					// can enqueue while a request is on the network.
					synchronized(transactions)
					{
						if (transactions.size() > 0)
						{
						    transaction = transactions.firstElement();
						    transactions.remove(0);
						}
				    }
					if (transaction != null)
					{
						transaction.execute();
					}
				}
			}
			DebugLog.debug0(8, "HTTP: exit transaction processor");
		}
    }
    
    public final class HttpTransaction
    {
        private HttpTransaction()
        {
        }

        public void execute()
        {
        	HttpURLConnection connection = null;
        	// Captured at entry so finally releases exactly this run's wake lock, even if a
        	// listener callback calls start and installs a new one.
        	final Object heldContext = context;
        	
        	// Without a URL nothing is opened; the wake lock is released and the listener gets
        	// event 0 directly, outside the try block.
        	if (url == null)
        	{
        		DebugLog.debug0(8, "HTTP: Bad URL");
        		TcpTransport.TransportCallbacks callbacks = configuration.getCallbacks();
        		if (callbacks != null && context != null)
        		{
        			callbacks.releaseWakeLock(context);
        			context = null;
        		}
        		transaction = null;
        		listener.onEvent(0, 0, "Bad URL");
        	}
        	else
        	{
		        int http_stat = 0;
		        
		        // failure reported to the listener once the connection is released; -1 means none
		        int eventCode = -1;
		        String errorMessage = null;
		        // Codes sent to the listener: 0 general failure, 2 empty body, 3 cancelled, 4
		        // non-200 status, 5 SSL error, 6 timeout or gateway status.
		        try
		        {
		        	// The CA certificate is installed before openConnection so it applies to this
		        	// request; finally restores the default socket factory whenever certStream is
		        	// set.
		        	if (certStream != null)
		        	{
				        DebugLog.debug0(8, "HTTP: install custom ssl cert");
		        		CaCertificateInstaller.installCaCertificate(certStream);
		        	}

			        	connection = (HttpURLConnection) url.openConnection();
			        
		        		// Cancelling before connecting leaves eventCode at -1, and finally then
		        		// reports event 3.
		        		if (cancelled)
		        		{
		        		}
		        		else if (connection != null)
		        		{
				        	DebugLog.debug1(32, "HTTP: Got an URL connection: ", url.toString());
				        	
				        	// Connect timeout is 20 seconds when the transport's IP version is 20,
				        	// otherwise 10 seconds.
				        	int connectTimeout = configuration.getIpVersion() == 20 ? 1000 * 20 : 1000 * 10;
					        connection.setConnectTimeout(connectTimeout);						        
					        connection.setReadTimeout(readTimeout);
					        connection.setDoInput(true);
					        
			            	if (validateSelf(HttpClient.this))
			            	{
						        connection.setInstanceFollowRedirects(true);
						        connection.setDefaultUseCaches(false);
						        connection.setUseCaches(false);
						        
						        {
						        	DebugLog.debug1(8, "HTTP: Set method: ", method == 1 ? "POST" : "GET");
								    
						        	if (method == 1)
							        {
									    connection.setDoOutput(true);
									    try
									    {
										    connection.setRequestMethod("POST");
									    }
									    catch (ProtocolException e)
									    {
										    DebugLog.debug1(8, "HTTP: ProtocolException: ", e);
										    // The return still runs finally, which disconnects and
										    // reports event 0 with this message.
										    eventCode = 0;
										    errorMessage = e.toString();
										    return;
									    }
							        }

						        	DebugLog.debug0(8, "HTTP: Set properties");
	
							        connection.setRequestProperty("User-Agent", "android");
							        if (requestProperties.size() > 0)
							        {
								        for (Iterator<String> it = requestProperties.keySet().iterator(); it.hasNext();)
								        {
								        	String key = it.next();
									        String value = requestProperties.get(key);
	
									        DebugLog.debug3(32, "HTTP: Add property ", key, "=", value);
									        connection.setRequestProperty(key, value);
								        }
							        }
	
							        if (postData != null)
							        {
								        String postDataLen = String.valueOf(postData.length);

								        DebugLog.debug1(8, "HTTP: PostDataLen: ", postDataLen);
								        connection.setRequestProperty("Content-length", postDataLen);
							        }

							        DebugLog.debug1(8, "RN: Connect using protocol ", url.getProtocol());

							        connection.connect(); // will not connect if already connected

							        // postData takes precedence: when both are set, postParams are
							        // not written.
							        if (postData != null || postParams.size() > 0)
							        {
								        DebugLog.debug6(32, "HTTP: Sending post data: ", postData, " [", postData != null ? postData.length : 0, " bytes], postDataNames: [", postParams.toString(), "]");
								        DataOutputStream dataOut = new DataOutputStream(connection.getOutputStream());
								        if (postData != null)
								        {
									        DebugLog.debug0(8, "HTTP: Sending post data: socket.postData ! null");
									        dataOut.write(postData);
								        }
								        else
								        {
								        	boolean first = true;
									        String name;
									        String postStr;

									        for (Iterator<String> it = postParams.keySet().iterator(); it.hasNext();)
									        {
									            name = it.next();
									            postStr = postParams.get(name);
									            // Each pair is URL-encoded as UTF-8, in Hashtable
									            // iteration order; for example fields a="x y" and
									            // b="1" give a=x+y&b=1.
									            postStr = (first ? "" : "&") + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(postStr, "UTF-8");
										
										        DebugLog.debug1(32, "HTTP: Write PostData: ", postStr);
									            dataOut.writeBytes(postStr);
									            first = false;
									        }
								        }
							        }

							        DebugLog.debug0(8, "HTTP: Get response code");
							        http_stat = connection.getResponseCode();
							        
				        			if (cancelled)
				        			{
				        			}
							        else
							        {
								        DebugLog.debug1(8, "HTTP: Response code: ", http_stat);
				        
								        // Only status 200 counts as success; any other code, other
								        // 2xx included, becomes event 4 unless finally remaps it.
								        if (http_stat != HttpURLConnection.HTTP_OK)
								        {
									        DebugLog.debug1(1, "HTTP: HttpTransactionFailure: ", http_stat);
										    eventCode = 4;
										    errorMessage = "HTTP Error";
							        	}
							        	else
							        	{
									        DebugLog.debug0(8, "HTTP: Read data");
									        byte[] data = null;
									        
									        InputStream inStream = connection.getInputStream();
									        	{
										        int contentLen = connection.getContentLength();
										        DebugLog.debug1(8, "HTTP: ContentLength: ", contentLen);
										        int remaining;
										        // A known positive length sizes the buffer exactly;
										        // an unknown length (-1) or zero starts with 64 KiB
										        // that grows in 64 KiB steps.
										        if (contentLen > 0)
										        {
											        DebugLog.debug1(8, "HTTP: Use actual content length of ", contentLen);
											        data = new byte[contentLen];
											        remaining = contentLen;
										        }
										        else
											    {
										        	DebugLog.debug0(8, "HTTP: Use 64k tmp buffer");
											        data = new byte[0x10000];
											        remaining = data.length;
										        }
										        
										        int read = 0;
										        boolean eof = false;
										        int numRead = 0;
										        
										        // With a known length the loop stops once read
										        // equals it. With no length and a 70000-byte body:
										        // 65536 bytes fill the buffer, remaining reaches 0,
										        // the buffer grows to 131072 with 65536 free, the
										        // last 4464 bytes arrive, read returns -1 and the
										        // loop ends with read at 70000.
										        while (!eof)
										        {
											        numRead = inStream.read(data, read, remaining);
											        if (numRead >= 0)
											        {
												        read += numRead;
												        if (read == contentLen)
												        {
													        eof = true;
												        }
												        else
												        {
													        remaining -= numRead;
													        if (remaining == 0)
													        {
													        	DebugLog.debug0(8, "HTTP: allocate another 64k");
													        	byte[] tmp = new byte[data.length + 0x10000];
														        System.arraycopy(data, 0, tmp, 0, data.length);
														        data = tmp;
														        remaining = 0x10000;
													        }
												        }
											        }
											        else
											        {
												        eof = true;
											        }
										        }
										    
										        // An empty body counts as failure event 2 even with
										        // status 200.
										        if (read <= 0)
										        {
										        	eventCode = 2;
										        }
										        else
										        {
											        // Trims the buffer so onData receives exactly the
											        // bytes read.
											        if (read != data.length)
											        {
												        byte [] tmp = new byte[read];

												        System.arraycopy(data, 0, tmp, 0, read);
												        data = tmp;
											        }
											        
											        if (cancelled)
											        {
											        }
											        else
											        {
												        DebugLog.debug1(8, "HTTP: Done: read ", Integer.toString(read));
												        
												        // Cleared before onData so the listener can set up
												        // and start the next request from inside the
												        // callback. The return leaves eventCode at -1, so
												        // finally sends no event but still disconnects and
												        // releases the wake lock.
												        transaction = null;
												        listener.onData(data);
												        
												        return;
											        }
										        }
									        }
									    }
							        }
						        }
			            	}
		        		}
		        }
		        catch (SSLException e)
		        {
		            DebugLog.debug1(8, "HTTP: SSLException: ", e);
		            DebugLog.exception(e);

	                eventCode = 5;
	                errorMessage = e.toString();
		        }
		        catch (SocketTimeoutException e)
		        {
		            DebugLog.debug1(8, "HTTP: SocketTimeoutException: ", e);

                    eventCode = 6;
		        }
		        catch (Exception e)
		        {
		            DebugLog.debug1(8, "HTTP: Exception: ", e);

	                eventCode = 0;
	                errorMessage = e.toString();
		        }
		        finally
		        {
		        	if (connection != null)
		        	{
			            connection.disconnect();
		        	}

		        	if (certStream != null)
		        	{
		        		CaCertificateInstaller.restoreDefaultSocketFactory();
		        	}

		            // Cancellation wins over every other outcome, including a body already read.
		            // An eventCode of -1 means data was delivered, so no event is sent.
		            if (cancelled)
				    {
				        transaction = null;
			        	listener.onEvent(3, 0, null);
				    }
		        	else if (eventCode >= 0)
		            {
			        	// Statuses 502 to 504 are remapped to code 6; for example a 503 first sets
			        	// event 4, then is reported as 6 with status 503.
			        	if (http_stat >= HttpURLConnection.HTTP_BAD_GATEWAY && http_stat <= HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
		        		{
			        		eventCode = 6;
		        		}
				        transaction = null;
		        		listener.onEvent(eventCode, http_stat, errorMessage);
			        }
	            	
	        		TcpTransport.TransportCallbacks callbacks = configuration.getCallbacks();
	        		if (callbacks != null && heldContext != null)
	        		{
	        			callbacks.releaseWakeLock(heldContext);
	        		}
	        		// Cleared only if no new start replaced the token during the listener call, so
	        		// a fresh wake lock is not lost.
	        		if (context == heldContext)
	        		{
	        			context = null;
	        		}
		        }
        	}
        }
    }
}
