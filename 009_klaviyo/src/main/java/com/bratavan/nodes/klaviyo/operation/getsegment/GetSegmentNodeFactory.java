/*
 * Describes a workflow node that reads one segment by its ID through a GET on the segments
 * endpoint. A single static DefaultNode carries the node's name, documentation, ports and model
 * wiring, and the public factory hands it to DefaultNodeFactory. GetSegmentNodeParameters supplies
 * the dialog settings. Configuring and executing go to the shared HttpRequestNodeModel methods, so
 * this file holds no request logic of its own.
 */
package com.bratavan.nodes.klaviyo.operation.getsegment;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetSegmentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so every node created
     * from this factory gets the same description, ports and wiring.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Get Segment") //
            .icon("../../node.png") //
            .shortDescription("Get Segment") //
            .fullDescription("""
                        \t\t\t<p>Get a segment with the given segment ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt><br/><br/>Rate limits when using the <tt>additional-fields[segment]=profile_count</tt> parameter in your API request:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/><br/>To learn more about how the <tt>additional-fields</tt> parameter impacts rate limits, check out our <a href="https://developers.klaviyo.com/en/v2026-07-15/docs/rate_limits_and_error_handling">Rate limits, status codes, and errors</a> guide.</p>
                        <p><b>Scopes:</b>
                        <tt>segments:read</tt></p>
                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_segment.json">OpenAPI Spec</a></p>
                        """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort(
                            "Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE //
                    ) //
                    .addOutputTable( //
                            "Result", //
                            "Result of the request depending on the selected <b>Result Format</b>." //
                    ) //
                    .addOutputPort( //
                            "Configuration Output", //
                            "Configuration data (this is the same as the input port; it is provided as "
                                    + "passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE //
                    ) //
            ) //
            .model(model -> model //
                    .parametersClass(GetSegmentNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_segment", "GET /api/segments/{id}"); //

    /**
     * The factory has no state of its own; it only passes the prebuilt NODE up to
     * DefaultNodeFactory.
     */
    public GetSegmentNodeFactory() {
        super(NODE);
    }
}
