package co.kr.torrazo.psapp.network.custom.multipart;

/**
 * The boundary that separates the parts of a multipart message.
 */
public class Boundary {
}
