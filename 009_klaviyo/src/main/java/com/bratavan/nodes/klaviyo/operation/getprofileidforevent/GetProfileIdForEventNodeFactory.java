/*
 * Defines a node that asks for the profile linked to one event. The node is described by a single
 * static DefaultNode that is built once. It takes a configuration port object and returns a result
 * table. It also passes the configuration unchanged to a second output so that request nodes can
 * be chained. Configure and execute go to the shared HttpRequestNodeModel handlers, with
 * GetProfileIdForEventNodeParameters as the settings class.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidforevent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProfileIdForEventNodeFactory extends DefaultNodeFactory {

    /**
     * This is built once at class load and shared by every instance of this factory, so every node
     * made from it carries the same metadata, ports and handlers.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Profile Id for Event")
            .icon("../../node.png")
            .shortDescription("Get Profile ID for Event")
            .fullDescription("""
                        \t\t\t<p>Get profile <a href="https://developers.klaviyo.com/en/reference/api_overview#relationships">relationships</a> for an event with the given event ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
                        <p><b>Scopes:</b>
                        <tt>events:read</tt>
                        <tt>profiles:read</tt></p>
                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile_id_for_event.json">OpenAPI Spec</a></p>
                        """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(GetProfileIdForEventNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_profile_id_for_event", "GET /api/events/{id}/relationships/profile");

    /**
     * Takes no arguments and hands the shared NODE definition to DefaultNodeFactory, which builds
     * the node from it.
     */
    public GetProfileIdForEventNodeFactory() {
        super(NODE);
    }
}
