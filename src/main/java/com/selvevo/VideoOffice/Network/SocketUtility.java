/*
 * Static helpers for TCP over NIO SocketChannel: a connect with a polled wait, selector-based
 * readiness checks, read and write loops, and a lookup of the host's IPv4 address. Read,
 * ReadTimeout, ReadCommand, Write and WriteDelay share one result convention: a non-negative byte
 * count, or -1 to -4 for not connected, asynchronous close, closed channel and other I/O errors,
 * each logged through VOALogger. Two shared flags steer them: Global.g_bWantClose ends the read
 * and write loops and the selector checks early, and Global.g_bCheckNetwork turns on the two
 * static byte counters. ReadTimeout with no deadline waits through IsSocketReadable2, which needs
 * a selector on which the channel is registered.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

public class SocketUtility {

	/**
	 * Running total of bytes sent by Write and WriteDelay, added to only when
	 * Global.g_bCheckNetwork is set; exception paths add nothing and nothing in this class resets
	 * it.
	 */
	public static long	m_ulSentDataSize = 0;
	/**
	 * Running total of bytes received by Read, ReadCommand and ReadTimeout, under the same flag
	 * and with the same rules as the sent counter.
	 */
	public static long	m_ulRecvDataSize = 0;
	
	
	/**
	 * Returns the channel, or null on timeout or exception. On those paths the opened channel is
	 * closed. The connect wait is bounded by polling, not by a socket timeout.
	 */
	public static SocketChannel Connect( InetSocketAddress pInetSocketAddr, int nTimeout, boolean bBlockingMode, boolean bNoDelay) {

		// Declared outside the try so the catch block can close a channel that opened but then
		// failed.
		SocketChannel pSocketChannel = null;
		try {
			pSocketChannel = SocketChannel.open();

			// A set flag switches the channel to non-blocking mode
			if ( bBlockingMode) {
				pSocketChannel.configureBlocking(false);
			}
				
			if ( bNoDelay) {
				pSocketChannel.socket().setTcpNoDelay(true);
			}
			
			// In blocking mode connect returns only once the connection is up (or throws), so the
			// first finishConnect poll succeeds; in non-blocking mode it usually returns false and
			// the polling loop completes the handshake.
			pSocketChannel.connect(pInetSocketAddr);

			// Poll finishConnect() nTimeout/20 times, 5 ms apart
			boolean bFinished = false;
			// Integer division sets the poll count: nTimeout 1000 gives 50 polls with about 250 ms
			// of sleep, so the real wait is near a quarter of nTimeout plus call time. An nTimeout
			// below 20 gives zero polls, and the method then returns null even for a blocking
			// channel that has already connected.
			for (int i=0; i<(nTimeout/20); ++i) {
				if (pSocketChannel.finishConnect()) {
					bFinished = true;
					break;
				}
				Utility.Sleep(5);
			}
			if ( !bFinished) {
				VOALogger.error("SocketUtility", "Connect", "Connect timeout !!!");
				pSocketChannel.close();
				return null;
			}
			
		} catch(Exception e) {
			// A refused or failed connection makes finishConnect throw, which lands here rather
			// than in the timeout branch; both outcomes return null.
			VOALogger.error("SocketUtility", "Connect", String.format("Connect Exception occurred !!! (%s)", e.toString()));
			if ( pSocketChannel != null) {
				try {
					pSocketChannel.close();
				} catch (IOException pIOE) {
					VOALogger.error("SocketUtility", "Connect", String.format("Close Exception occurred !!! (%s)", pIOE.toString()));
				}
			}
			return null;
		}

		return pSocketChannel;
	}
	
	
	/**
	 * Blocks in select() until a registered channel is ready, then reports whether any selected
	 * key is readable. A null selector and any exception both return true, the same as real
	 * readiness.
	 */
	public static boolean IsSocketReadable(Selector pSelector) {
		
		if ( pSelector == null) {
			return true;
		}
		
		boolean bRet = false;
		try {
			// select() without a timeout blocks until a key is selected, wakeup() is called or the
			// thread is interrupted; a 0 result means one of the latter two.
			int nReady = pSelector.select();
			if ( nReady == 0) {
				return false;
			}
			
			// When shutdown is requested the selected keys are left in the set and false is
			// returned.
			if (Global.g_bWantClose == false) {
				Set<SelectionKey> pSet = pSelector.selectedKeys();
				Iterator<SelectionKey> pIterator = pSet.iterator();
				while (pIterator.hasNext()) {
					SelectionKey pKey = pIterator.next();
					if (pKey.isReadable()) {
						bRet = true;
					}
					// Removing each key empties the selected-key set; NIO never clears it itself,
					// and a key left there would not be counted again by the next select().
					pIterator.remove();
				}
				
			}
		} catch (Exception e) {
			bRet = true;
		}

		return bRet;		
	}
	
	
	/**
	 * Three-way form: 1 if a readable key was selected; 0 for a null selector, nothing ready, or
	 * only non-readable keys; -1 when Global.g_bWantClose is set after select() returns; -2 on any
	 * exception. ReadTimeout stops only on the negative values.
	 */
	public static int IsSocketReadable2(Selector pSelector) {
		
		int		nRet = 0;

		if ( pSelector == null) {
			return 0;
		}
		
		
		try {
			int nReady = pSelector.select();
			if ( nReady == 0) {
				return 0;
			}
			
			if (Global.g_bWantClose == false) {
				Set<SelectionKey> pSet = pSelector.selectedKeys();
				Iterator<SelectionKey> pIterator = pSet.iterator();
				while (pIterator.hasNext()) {
					SelectionKey pKey = pIterator.next();
					if (pKey.isReadable()) {
						nRet = 1;
					}
					
					pIterator.remove();
				}
			} else {
				nRet = -1;
			}
		} catch (Exception e) {
			nRet = -2;
		}

		return nRet;		
	}
	
	
	/**
	 * Same pattern for write readiness, but the count from select() is not checked: a zero return
	 * finds an empty selected-key set and yields false. A null selector and any exception both
	 * give true.
	 */
	public static boolean IsSocketWritable(Selector pSelector) {
		
		if ( pSelector == null) {
			return true;
		}
		
		boolean bRet = false;
		try {
			pSelector.select();
			
			if (Global.g_bWantClose == false) {
				Set<SelectionKey> pSet = pSelector.selectedKeys();
				Iterator<SelectionKey> pIterator = pSet.iterator();
				while (pIterator.hasNext()) {
					SelectionKey pKey = pIterator.next();
					// The key is removed before its readiness is tested; the result is the same as
					// removing it afterwards.
					pIterator.remove();
					if (pKey.isWritable()) {
						bRet = true;
					}
				}
			}
		} catch (Exception e) {
			bRet = true;
		}

		return bRet;		
	}
	
	
	/**
	 * Reads up to nBytesToRead bytes into pByteBuffer from index 0 and returns the count, which
	 * may be short. End of stream returns 0. Other exceptions, such as an nBytesToRead above the
	 * buffer's capacity, print a stack trace and return 0.
	 */
	public static int Read(SocketChannel pSocketChannel, ByteBuffer pByteBuffer, int nBytesToRead) {
		
		int nBytesRead = 0;
		try {
			pByteBuffer.rewind();
			// The limit caps the read so bytes of the next message stay in the socket; the
			// caller's buffer position and limit are changed and not restored.
			pByteBuffer.limit(nBytesToRead);
			
			int nTemBytesRead = 0;
			int nByteCount = 0;
			// Bounded by attempts, not time: at most nBytesToRead read calls. Example:
			// nBytesToRead 4 on a non-blocking channel with nothing pending gives four zero reads
			// with a 1 ms sleep each, then returns 0 after about 4 ms. A blocking channel waits
			// inside read instead.
			for (int i=0; i<nBytesToRead; ++i) {
				nTemBytesRead = pSocketChannel.read(pByteBuffer);
				if (nTemBytesRead > 0) {
					nByteCount += nTemBytesRead;
					if (nByteCount >= nBytesToRead) {
						break;
					}
				} else if (nTemBytesRead == 0) {
					Utility.Sleep(1);
				}
				
				// End of stream (-1) discards the partial count, so a closed peer yields 0, the
				// same value as no data.
				if (nTemBytesRead < 0) {
					nByteCount = 0;
					break;
				}
			}

			nBytesRead = nByteCount;

			if ( Global.g_bCheckNetwork) {
				m_ulRecvDataSize += nByteCount;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesRead = -1;
			VOALogger.error("SocketUtility", "Read", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesRead = -2;
			VOALogger.error("SocketUtility", "Read", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesRead = -3;
			VOALogger.error("SocketUtility", "Read", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesRead = -4;
			VOALogger.error("SocketUtility", "Read", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesRead;
	}
	

	/**
	 * Same as the three-argument form, but bytes land in [nOffset, nOffset + nBytesToRead), so a
	 * message can be assembled across calls; the return counts only this call's bytes. Example:
	 * nOffset 8 and nBytesToRead 4 fill indexes 8 to 11.
	 */
	public static int Read(SocketChannel pSocketChannel, ByteBuffer pByteBuffer, int nOffset, int nBytesToRead) {
		
		int nBytesRead = 0;
		try {
			if ( nOffset == 0) {
				pByteBuffer.rewind();
			} else {
				// Precondition: nOffset must not exceed the buffer's current limit, which may
				// still be the one left by an earlier call; otherwise IllegalArgumentException
				// reaches the last catch and 0 is returned.
				pByteBuffer.position(nOffset);
			}
			
			// The limit is set after the position; because the new limit is at least nOffset when
			// nBytesToRead is not negative, the position stays where it was put.
			pByteBuffer.limit(nOffset + nBytesToRead);
			
			int nTemBytesRead = 0;
			int nByteCount = 0;
			for (int i=0; i<nBytesToRead; ++i) {
				nTemBytesRead = pSocketChannel.read(pByteBuffer);
				if (nTemBytesRead > 0) {
					nByteCount += nTemBytesRead;
					if (nByteCount >= nBytesToRead) {
						break;
					}
				} else if (nTemBytesRead == 0) {
					Utility.Sleep(1);
				}
				
				if (nTemBytesRead < 0) {
					nByteCount = 0;
					break;
				}
			}

			nBytesRead = nByteCount;

			if ( Global.g_bCheckNetwork) {
				m_ulRecvDataSize += nByteCount;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesRead = -1;
			VOALogger.error("SocketUtility", "Read", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesRead = -2;
			VOALogger.error("SocketUtility", "Read", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesRead = -3;
			VOALogger.error("SocketUtility", "Read", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesRead = -4;
			VOALogger.error("SocketUtility", "Read", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesRead;
	}
	

	/**
	 * Reads straight into the caller's array through a wrapping buffer, so no copy is made. wrap
	 * starts at position 0 with the limit at the array length, and the limit is then narrowed to
	 * nBytesToRead. Loop bounds and results match the ByteBuffer form.
	 */
	public static int Read(SocketChannel pSocketChannel, byte[] byteArray, int nBytesToRead) {
		
		int nBytesRead = 0;
		try {
			ByteBuffer pByteBuffer = ByteBuffer.wrap(byteArray);
			
			pByteBuffer.limit(nBytesToRead);
			
			int nTemBytesRead = 0;
			int nByteCount = 0;
			for (int i=0; i<nBytesToRead; ++i) {
				nTemBytesRead = pSocketChannel.read(pByteBuffer);
				if (nTemBytesRead > 0) {
					nByteCount += nTemBytesRead;
					if (nByteCount >= nBytesToRead) {
						break;
					}
				} else if (nTemBytesRead == 0) {
					Utility.Sleep(1);
				}
				
				if (nTemBytesRead < 0) {
					nByteCount = 0;
					break;
				}
			}

			nBytesRead = nByteCount;
			if ( Global.g_bCheckNetwork) {
				m_ulRecvDataSize += nByteCount;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesRead = -1;
			VOALogger.error("SocketUtility", "Read", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesRead = -2;
			VOALogger.error("SocketUtility", "Read", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesRead = -3;
			VOALogger.error("SocketUtility", "Read", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesRead = -4;
			VOALogger.error("SocketUtility", "Read", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesRead;
	}
	
	
	/**
	 * Array form with an offset: nOffset 2 and nBytesToRead 3 on a 10-byte array fill indexes 2 to
	 * 4, and the return counts only those bytes.
	 */
	public static int Read(SocketChannel pSocketChannel, byte[] byteArray, int nOffset, int nBytesToRead) {
		
		int nBytesRead = 0;
		try {
			ByteBuffer pByteBuffer = ByteBuffer.wrap(byteArray);
			
			// A fresh wrap is already at position 0, so an offset of 0 needs no call.
			if ( nOffset > 0) {
				pByteBuffer.position(nOffset);
			}
			
			pByteBuffer.limit(nOffset + nBytesToRead);
			
			int nTemBytesRead = 0;
			int nByteCount = 0;
			for (int i=0; i<nBytesToRead; ++i) {
				nTemBytesRead = pSocketChannel.read(pByteBuffer);
				if (nTemBytesRead > 0) {
					nByteCount += nTemBytesRead;
					if (nByteCount >= nBytesToRead) {
						break;
					}
				} else if (nTemBytesRead == 0) {
					Utility.Sleep(1);
				}
				
				if (nTemBytesRead < 0) {
					nByteCount = 0;
					break;
				}
			}

			nBytesRead = nByteCount;
			if ( Global.g_bCheckNetwork) {
				m_ulRecvDataSize += nByteCount;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesRead = -1;
			VOALogger.error("SocketUtility", "Read", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesRead = -2;
			VOALogger.error("SocketUtility", "Read", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesRead = -3;
			VOALogger.error("SocketUtility", "Read", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesRead = -4;
			VOALogger.error("SocketUtility", "Read", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesRead;
	}
	
	
	/**
	 * Reads one byte at a time and appends each to pQueue until a tab arrives, nothing is pending,
	 * end of stream, or shutdown. Returns the bytes read in this call. The queue may already hold
	 * earlier bytes, so a command can span calls when a zero read ends one early.
	 */
	public static int ReadCommand(SocketChannel pSocketChannel, Queue<Byte> pQueue) {
		
		int nBytesRead = 0;
		try {
			int nTemBytesRead = 0;
			// A one-byte buffer never reads past the terminator, so bytes after the tab stay in
			// the socket for the next call.
			ByteBuffer pByteBuffer = ByteBuffer.allocate(1);
			while ( Global.g_bWantClose == false) {
				// rewind resets the position to 0 so each read fills index 0 again; without it the
				// buffer would stay full and every read would return 0.
				pByteBuffer.rewind();
				nTemBytesRead = pSocketChannel.read(pByteBuffer);
				
				if ( nTemBytesRead > 0) {
					byte tmpByte = pByteBuffer.get(0);
					nBytesRead += nTemBytesRead;
					// The tab itself is enqueued and is the last byte added.
					pQueue.add(tmpByte);
					
					// A tab byte terminates the command
					if ( tmpByte == '\t') {
						break;
					}
				} else if ( nTemBytesRead < 0) {
					// On end of stream the return is 0, but bytes already added to pQueue stay
					// there.
					nBytesRead = 0;					
					break;
				} else if ( nTemBytesRead == 0) {
					// A zero read ends the call with the count so far; on a blocking channel read
					// waits instead of returning 0.
					break;
				}
			}

			if ( Global.g_bCheckNetwork) {
				m_ulRecvDataSize += nBytesRead;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesRead = -1;
			VOALogger.error("SocketUtility", "ReadCommand", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesRead = -2;
			VOALogger.error("SocketUtility", "ReadCommand", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesRead = -3;
			VOALogger.error("SocketUtility", "ReadCommand", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesRead = -4;
			VOALogger.error("SocketUtility", "ReadCommand", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesRead;
	}
	
	
	/**
	 * Reads up to nBytesToRead bytes from index 0 but, unlike Read, keeps looping until the count
	 * is reached, end of stream, shutdown, or the wait ends. With nTimeout > 0 the wait is a
	 * wall-clock deadline polled with 1 ms sleeps; with nTimeout ≤ 0 it waits on pSelector through
	 * IsSocketReadable2. Return codes match Read.
	 */
	public static int ReadTimeout(SocketChannel pSocketChannel, Selector pSelector, ByteBuffer pByteBuffer, int nBytesToRead, int nTimeout) {
		int nBytesRead = 0;

		// The start tick is taken only when a deadline is used. Example: nTimeout 100 and start
		// tick 5000; a zero read at tick 5099 sleeps and retries, while one at 5100 gives an
		// elapsed 100, not below 100, so the loop ends.
		long dwStartTime = nTimeout > 0 ? Global.GetTickCount() : 0;
		try {
			pByteBuffer.rewind();
			pByteBuffer.limit(nBytesToRead);
			
			int nTemBytesRead = 0;
			int nByteCount = 0;
			// The shutdown flag is checked before each read, so setting it returns the partial
			// count gathered so far.
			while ( Global.g_bWantClose == false) {
				nTemBytesRead = pSocketChannel.read(pByteBuffer);
				if (nTemBytesRead > 0) {
					nByteCount += nTemBytesRead;
					if (nByteCount >= nBytesToRead) {
						break;
					}
				} else if (nTemBytesRead == 0) {
					if ( nTimeout > 0) {
						long dwCurTickCount = Global.GetTickCount();
						if ( (dwCurTickCount - dwStartTime) < nTimeout) {
							Utility.Sleep(1);
							continue;
						}
						// Timed out: report the bytes read so far
						break;
					} else {
						// This selector path returns the partial count gathered so far. Only end
						// of stream resets it to 0.
						if ( IsSocketReadable2(pSelector) < 0) {
							break;
						}
						continue;
					}
				}
				
				if (nTemBytesRead < 0) {
					nByteCount = 0;
					break;
				}
			}

			nBytesRead = nByteCount;

			if ( Global.g_bCheckNetwork) {
				m_ulRecvDataSize += nByteCount;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesRead = -1;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesRead = -2;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesRead = -3;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesRead = -4;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesRead;
	}
	
	
	/**
	 * Offset form of ReadTimeout: fills [nOffset, nOffset + nBytesToRead) and counts only this
	 * call's bytes; position and limit handling match the offset form of Read.
	 */
	public static int ReadTimeout(SocketChannel pSocketChannel, Selector pSelector, ByteBuffer pByteBuffer, int nOffset, int nBytesToRead, int nTimeout) {
		int nBytesRead = 0;

		long dwStartTime = nTimeout > 0 ? Global.GetTickCount() : 0;
		try {
			if ( nOffset == 0) {
				pByteBuffer.rewind();
			} else {
				pByteBuffer.position(nOffset);
			}
			
			pByteBuffer.limit(nOffset + nBytesToRead);
			
			int nTemBytesRead = 0;
			int nByteCount = 0;
			while ( Global.g_bWantClose == false) {
				nTemBytesRead = pSocketChannel.read(pByteBuffer);
				if (nTemBytesRead > 0) {
					nByteCount += nTemBytesRead;
					if (nByteCount >= nBytesToRead) {
						break;
					}
				} else if (nTemBytesRead == 0) {
					if ( nTimeout > 0) {
						long dwCurTickCount = Global.GetTickCount();
						if ( (dwCurTickCount - dwStartTime) < nTimeout) {
							Utility.Sleep(1);
							continue;
						}
						// Timed out: report the bytes read so far
						break;
					} else {
						// IsSocketReadable2 returns 0 or 1 to keep looping and -1 or -2 to stop;
						// with a null selector it returns 0 at once, so read is retried with no
						// pause.
						if ( IsSocketReadable2(pSelector) < 0) {
							break;
						}
						continue;
					}
				}
				
				if (nTemBytesRead < 0) {
					nByteCount = 0;
					break;
				}
			}

			nBytesRead = nByteCount;

			if ( Global.g_bCheckNetwork) {
				m_ulRecvDataSize += nByteCount;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesRead = -1;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesRead = -2;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesRead = -3;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesRead = -4;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesRead;
	}
	
	
	/**
	 * Array form of ReadTimeout: fills the caller's array from index 0 through a wrapping buffer;
	 * waiting rules and return codes match the ByteBuffer form.
	 */
	public static int ReadTimeout(SocketChannel pSocketChannel, Selector pSelector, byte[] byteArray, int nBytesToRead, int nTimeout) {
		
		int nBytesRead = 0;
		
		long dwStartTime = nTimeout > 0 ? Global.GetTickCount() : 0;
		try {
			ByteBuffer pByteBuffer = ByteBuffer.wrap(byteArray);

			pByteBuffer.limit(nBytesToRead);
			
			int nTemBytesRead = 0;
			int nByteCount = 0;
			while ( Global.g_bWantClose == false) {
				nTemBytesRead = pSocketChannel.read(pByteBuffer);
				if (nTemBytesRead > 0) {
					nByteCount += nTemBytesRead;
					if (nByteCount >= nBytesToRead) {
						break;
					}
				} else if (nTemBytesRead == 0) {
					if ( nTimeout > 0) {
						long dwCurTickCount = Global.GetTickCount();
						if ( (dwCurTickCount - dwStartTime) < nTimeout) {
							Utility.Sleep(1);
							continue;
						}
						// Timed out: report the bytes read so far
						break;
					} else {
						// Only a shutdown request (-1) or a selector exception (-2) ends the wait,
						// and the partial count is then returned.
						if ( IsSocketReadable2(pSelector) < 0) {
							break;
						}
						continue;
					}
				}
				
				if (nTemBytesRead < 0) {
					nByteCount = 0;
					break;
				}
			}

			nBytesRead = nByteCount;

			if ( Global.g_bCheckNetwork) {
				m_ulRecvDataSize += nByteCount;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesRead = -1;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesRead = -2;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesRead = -3;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesRead = -4;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesRead;
	}
	
	
	/**
	 * Array form of ReadTimeout with an offset: bytes land from nOffset onward, the deadline or
	 * selector wait works as in the other overloads, and the return counts only this call's bytes.
	 */
	public static int ReadTimeout(SocketChannel pSocketChannel, Selector pSelector, byte[] byteArray, int nOffset, int nBytesToRead, int nTimeout) {
		
		int nBytesRead = 0;
		
		long dwStartTime = nTimeout > 0 ? Global.GetTickCount() : 0;
		try {
			ByteBuffer pByteBuffer = ByteBuffer.wrap(byteArray);
			
			if ( nOffset > 0) {
				pByteBuffer.position(nOffset);
			}
			
			pByteBuffer.limit(nOffset + nBytesToRead);
			
			int nTemBytesRead = 0;
			int nByteCount = 0;
			while ( Global.g_bWantClose == false) {
				nTemBytesRead = pSocketChannel.read(pByteBuffer);
				if (nTemBytesRead > 0) {
					nByteCount += nTemBytesRead;
					if (nByteCount >= nBytesToRead) {
						break;
					}
				} else if (nTemBytesRead == 0) {
					if ( nTimeout > 0) {
						long dwCurTickCount = Global.GetTickCount();
						if ( (dwCurTickCount - dwStartTime) < nTimeout) {
							Utility.Sleep(1);
							continue;
						}
						// Timed out: report the bytes read so far
						break;
					} else {
						// Each selector wait blocks in select() until data, a wakeup or an
						// interrupt, after which the read is tried again.
						if ( IsSocketReadable2(pSelector) < 0) {
							break;
						}
						continue;
					}
				}
				
				if (nTemBytesRead < 0) {
					nByteCount = 0;
					break;
				}
			}

			nBytesRead = nByteCount;

			if ( Global.g_bCheckNetwork) {
				m_ulRecvDataSize += nByteCount;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesRead = -1;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesRead = -2;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesRead = -3;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesRead = -4;
			VOALogger.error("SocketUtility", "ReadTimeout", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesRead;
	}
	
	
	/**
	 * Sends the first byteArrayLen bytes of byteArray and returns how many went out, looping until
	 * all are sent or shutdown is requested, when the partial count is returned. A byteArrayLen of
	 * 0 makes one empty write and returns 0.
	 */
	public static int Write(SocketChannel pSocketChannel, byte[] byteArray, int byteArrayLen) {
		
		int nBytesWritten = 0;

		try {
			int remaining =0;
			int written=0;
			// Send in chunks of at most 8192 bytes, continuing after the bytes already written
			while ( Global.g_bWantClose == false) {
				remaining = byteArrayLen-nBytesWritten;
				remaining = Math.min(remaining, 8192);
				// wrap(array, offset, length) sets position to nBytesWritten and limit to
				// nBytesWritten + remaining, so the next line sets the same limit again. Example:
				// byteArrayLen 20000, each write fully accepted, gives chunks of 8192, 8192 and
				// 3616 bytes starting at 0, 8192 and 16384.
				ByteBuffer pByteBuffer = ByteBuffer.wrap(byteArray, nBytesWritten, remaining);
				pByteBuffer.limit(remaining+nBytesWritten);
				// On a non-blocking channel with a full send buffer write returns 0 and the loop
				// repeats at once without sleeping; in blocking mode each call writes the whole
				// chunk.
				written = pSocketChannel.write(pByteBuffer);

				if (written < 0) {
					nBytesWritten = 0;
					break;
				}

				nBytesWritten += written;
				if (nBytesWritten >= byteArrayLen) {
					break;
				}
			}
			
			if ( Global.g_bCheckNetwork) {
				m_ulSentDataSize += nBytesWritten;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesWritten = -1;
			VOALogger.error("SocketUtility", "Write", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesWritten = -2;
			VOALogger.error("SocketUtility", "Write", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesWritten = -3;
			VOALogger.error("SocketUtility", "Write", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesWritten = -4;
			VOALogger.error("SocketUtility", "Write", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesWritten;
	}

	/**
	 * Same contract and return codes as Write; the 1 ms pause follows only a chunk that leaves
	 * bytes unsent, never the final one. Its error logs use the "Write" tag.
	 */
	public static int WriteDelay(SocketChannel pSocketChannel, byte[] byteArray, int byteArrayLen) {
		
		int nBytesWritten = 0;

		try {
			int remaining =0;
			int written=0;
			// Like Write, but pauses 1 ms between chunks
			while ( Global.g_bWantClose == false) {
				remaining = byteArrayLen-nBytesWritten;
				remaining = Math.min(remaining, 8192);
				ByteBuffer pByteBuffer = ByteBuffer.wrap(byteArray, nBytesWritten, remaining);
				pByteBuffer.limit(remaining+nBytesWritten);
				written = pSocketChannel.write(pByteBuffer);

				if (written < 0) {
					nBytesWritten = 0;
					break;
				}

				nBytesWritten += written;
				if (nBytesWritten >= byteArrayLen) {
					break;
				}

				// A zero-byte write also reaches this sleep, so a full send buffer is retried
				// about once per millisecond rather than in a tight loop.
				Utility.Sleep(1);
			}
			
			if ( Global.g_bCheckNetwork) {
				m_ulSentDataSize += nBytesWritten;
			}
		} catch ( NotYetConnectedException pNYCE) {
			nBytesWritten = -1;
			VOALogger.error("SocketUtility", "Write", String.format("NotYetConnectedException occurred !!! (%s)", pNYCE.toString()));
		} catch ( AsynchronousCloseException pACE) {
			nBytesWritten = -2;
			VOALogger.error("SocketUtility", "Write", String.format("AsynchronousCloseException occurred !!! (%s)", pACE.toString()));
		} catch ( ClosedChannelException pCCE) {
			nBytesWritten = -3;
			VOALogger.error("SocketUtility", "Write", String.format("ClosedChannelException occurred !!! (%s)", pCCE.toString()));
		} catch ( IOException pIOE) {
			nBytesWritten = -4;
			VOALogger.error("SocketUtility", "Write", String.format("IOException occurred !!! (%s)", pIOE.toString()));
		} catch ( Exception e) {
            e.printStackTrace();
		}
		
		return nBytesWritten;
	}
	

	/**
	 * Walks every interface and every address on it, overwriting ipAddr each time a non-loopback
	 * IPv4 address turns up, so the result is the last such address in enumeration order. Returns
	 * the loopback text if none exists; an exception mid-walk keeps the last address found before
	 * it.
	 */
	public static String getLocalIpAddress() {
		String ipAddr = "127.0.0.1";
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                // IPv6 addresses fail this test and are skipped, including non-loopback ones.
	                boolean bIPv4 = inetAddress instanceof Inet4Address;
	                if (!inetAddress.isLoopbackAddress() && bIPv4 ) {
	                    // getHostAddress already returns a String; toString() returns it
	                    // unchanged.
	                    ipAddr = inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (Exception e) {
            e.printStackTrace();
	    }
	    return ipAddr;
	}
}
