/*
 * Report body that stores one id in either the user field or the yubl field, chosen by the report
 * type; the other field stays null.
 */
package com.dorvania.model.internal.network.request;

public class ReportRequest {
	public enum ReportType {
		REPORT_TYPE_YUBL,
		REPORT_TYPE_USER
	}

	@SuppressWarnings("unused") private String userId;
	@SuppressWarnings("unused") private String yublId;

	public ReportRequest(ReportType reportType, String id) {
		// A null reportType makes this switch throw NullPointerException.
		switch (reportType) {
			case REPORT_TYPE_USER:
				userId = id;
				break;
			case REPORT_TYPE_YUBL:
				yublId = id;
				break;
		}
	}
}
