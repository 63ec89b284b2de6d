package co.kr.torrazo.psapp.model;

/**
 * Download count of an alliance file: the same record as StreamingInfo (id, filename, cnt).
 */
public class AllianceInfo extends StreamingInfo {
}
