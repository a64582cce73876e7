package com.ralnoro.wadmin.reports;

import com.ralnoro.workspace.WsServerRequest;

/** What a report's options dialog works with: the request to the server the report runs on. */
public class ReportingController
{
    private final WsServerRequest m_request;

    public ReportingController(WsServerRequest request)
    {
        m_request = request;
    }

    public WsServerRequest getServerRequest()
    {
        return m_request;
    }
}
