/*
 * Defines a node that sends a GET request for one tracking setting, chosen by account id, using
 * the KNIME DefaultNode builder. The static block builds one DefaultNode when the class loads, and
 * every factory instance passes that same definition to DefaultNodeFactory. Configuration and
 * execution go to HttpRequestNodeModel, which works from the GetTrackingSettingNodeParameters
 * class named here. The configuration port object is passed through unchanged so several nodes can
 * be chained in sequence.
 */
package com.bratavan.nodes.klaviyo.operation.gettrackingsetting;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTrackingSettingNodeFactory extends DefaultNodeFactory {

    /**
     * This is shared static state, finished before any constructor runs, so the constructor can
     * hand it straight to super.
     */
    private static final DefaultNode NODE;

    static {
        // Ports are declared as configuration input, result table, then configuration output. The
        // model callbacks are generic method references, so the parameters class is the only part
        // specific to this operation.
        NODE = DefaultNode.create() //
                .name("Get Tracking Setting")
                .icon("../../node.png")
                .shortDescription("Get Tracking Setting")
                .fullDescription("""
                        \t\t\t<p>Get the UTM tracking setting with the given account ID.</p>
                        <p>More information about UTM tracking settings can be found <a href="https://help.klaviyo.com/hc/en-us/articles/115005247808">here</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                        <p><b>Scopes:</b>
                        <tt>tracking-settings:read</tt></p>
                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tracking_setting.json">OpenAPI Spec</a></p>
                        """) //
                .sinceVersion(5, 9, 0) //

                .ports(p -> p //
                        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
                )

                .model(m -> m //
                        .parametersClass(GetTrackingSettingNodeParameters.class) //
                        .configure(HttpRequestNodeModel::configure) //
                        .execute(HttpRequestNodeModel::execute) //
                ) //
                .nodeType(NodeFactory.NodeType.Other) //
                .keywords(new String[]{"get_tracking_setting", "GET /api/tracking-settings/{id}"});
    }

    /**
     * This no-argument constructor builds nothing itself; it only forwards the prebuilt NODE.
     */
    public GetTrackingSettingNodeFactory() {
        super(NODE);
    }
}
