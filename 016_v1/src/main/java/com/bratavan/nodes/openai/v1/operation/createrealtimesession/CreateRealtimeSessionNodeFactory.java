/*
 * Defines a KNIME node that sends a POST to /realtime/sessions and outputs the result as a table.
 * The static NODE definition has one configuration input port, a table output and a configuration
 * output. It takes its settings from CreateRealtimeSessionNodeParameters and hands both configure
 * and execute to HttpRequestNodeModel, which builds the request from those parameters.
 */
package com.bratavan.nodes.openai.v1.operation.createrealtimesession;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateRealtimeSessionNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The method and path
     * passed to buildExecute set the endpoint, and the keywords below repeat them, so changing the
     * operation means editing both places.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Create Realtime Session")
        .icon("../../node.png")
        .shortDescription("Create session")
        .fullDescription("""
						<p>Create an ephemeral API token for use in client-side applications with the
			Realtime API. Can be configured with the same session parameters as the
			<tt>session.update</tt> client event.</p>
			<p>It responds with a session object, plus a <tt>client_secret</tt> key which contains
			a usable ephemeral API token that can be used to authenticate browser clients
			for the Realtime API.</p>
			""")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CreateRealtimeSessionNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/realtime/sessions"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{"create-realtime-session", "POST /realtime/sessions"})
        ;

    public CreateRealtimeSessionNodeFactory() {
        super(NODE);
    }

}
