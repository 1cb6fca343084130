package com.ralnoto.pa3.frm.interfaces.decoders;

/**
 * The decoder manager that a caller hands to a data access session.
 */
public interface Pa3DecoderManagerInterface
{
}
