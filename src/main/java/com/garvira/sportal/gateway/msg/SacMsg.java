/*
 * Reads and writes gateway frames in a ByteBuffer. A frame is an 8-byte header of tag and body
 * length, then a body of ints, length-prefixed strings padded to 4 bytes, and 32-byte tickets.
 * Writers call setTag, beginBuild, the put methods and then finishBuild. Readers call the get
 * methods in the same order the fields were written.
 */
package com.garvira.sportal.gateway.msg;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * SAC消息
 */
public class SacMsg
{
    /**
     * Zero bytes used as string padding.
     */
    private static final byte[] ALIGN_BYTES = new byte[4] ;
	private ByteBuffer _buf ;
    private int _tag ;

	public static SacMsg wrap(ByteBuffer buf)
	{
		return new SacMsg(buf) ;
	}
	
	public static SacMsg wrap(byte[] bytes)
	{
		return new SacMsg(ByteBuffer.wrap(bytes)) ;
	}
	
	/**
     * 消息构造器
     */
    public SacMsg()
    {
        this(null) ;
    }

    private SacMsg(ByteBuffer buf)
    {
    	// Without a buffer, 16 KiB is allocated; writing past it throws BufferOverflowException.
    	this._buf = buf == null ? ByteBuffer.allocate(1024 * 16) : buf ;
    }

	public ByteBuffer buffer(){
		return _buf ;
	}

    /**
     * 开始组包
     * @return
     */
    public SacMsg beginBuild()
    {
    	((Buffer) _buf).clear().position(8) ;
    	return this ;
    }

    /**
     * 结束组包
     * @return
     */
    public ByteBuffer finishBuild()
    {
    	// The body length excludes the header. flip then sets the limit to the body end and the
    	// position to 0, the header ints fill bytes 0 to 7, and the position returns to 0. For
    	// example, one 5-byte string moves the position from 8 to 20, so len is 12.
    	int len = _buf.position() - 8 ;
    	((Buffer) _buf).flip() ;
    	((Buffer) _buf.putInt(_tag).putInt(len)).position(0);

		return _buf ;
    }

    public SacMsg setTag(int tag)
    {
    	this._tag = tag ;
    	return this ;
    }
    
    public SacMsg putStr(String str)
    {
    	byte[] data = null ;
    	try
        {
	    	data = str.getBytes("UTF-8") ;
        }
        catch(Exception e)
        {
    		data = str.getBytes() ;
        }
        
    	_buf.putInt(data.length) ;
    	_buf.put(data) ;

    	// Pads to a 4-byte boundary; for example, 5 data bytes get 3 zero bytes.
    	int b = data.length % 4 ;
    	if(b != 0)
    		_buf.put(ALIGN_BYTES, 0, 4 - b) ;
    	return this ;
    }
    
    public SacMsg putInt(int i)
    {
    	_buf.putInt(i) ;
    	return this ;
    }
    
    public SacMsg putTicket(byte[] ticket)
    {
    	// A null ticket writes 32 zero bytes so the layout stays fixed; a non-null ticket is
    	// written at its full length.
    	_buf.put( ticket == null ? new byte[ 32 ] : ticket ) ;
    	return this ;
    }
    
    public String getStr()
    {
    	int l = this.getInt() ;
    	// A negative length, or one longer than the remaining bytes, throws before any allocation.
    	if( l < 0 || l > _buf.remaining() )
    		throw new BufferUnderflowException() ;

		byte[] data = new byte[l] ;
    	_buf.get(data) ;

    	// Skips the same padding that putStr added.
    	int b = l % 4;
    	if(b != 0)
    		((Buffer) _buf).position(_buf.position() + 4 - b) ;

		try
		{
			return new String(data, "UTF-8") ;
		}
		catch(Exception e)
		{
		}
		return new String(data) ;
    }
    
    public int getInt()
    {
    	// With fewer than 4 bytes left this returns 0 instead of throwing, so getStr on a
    	// truncated frame yields "".
    	if( _buf.position() <= _buf.limit() - 4 )
    	    return _buf.getInt() ;
    	else
    	    return 0 ;
    }
    
    public byte[] getTicket()
    {
    	byte[] ticket = new byte[32] ;
    	// Throws BufferUnderflowException when fewer than 32 bytes remain.
    	_buf.get(ticket) ;
    	return ticket ;
    }
}
