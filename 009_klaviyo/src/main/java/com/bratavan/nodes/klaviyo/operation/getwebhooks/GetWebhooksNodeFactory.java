/*
 * Declares a KNIME node that lists webhooks with a GET request to /api/webhooks. It takes its
 * dialog settings from GetWebhooksNodeParameters and hands both configure and execute to the
 * shared HttpRequestNodeModel. A configuration port object arrives on the only input and also
 * appears as the second output, which is documented as a passthrough for chaining.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooks;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetWebhooksNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Port declarations are
     * positional: input 0 is the configuration, output 0 is the result table and output 1 is the
     * configuration copy.
     */
    private static final DefaultNode NODE =
            DefaultNode.create() //
                    .name("Get Webhooks") //
                    .icon("../../node.png") //
                    .shortDescription("Get Webhooks") //
                    .fullDescription("""
                        \t\t\t<p>Get all webhooks in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
                        <p><b>Scopes:</b>
                        <tt>webhooks:read</tt></p>
                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_webhooks.json">OpenAPI Spec</a></p>
                        """) //
                    .sinceVersion(5, 9, 0) //
                    .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", """
                        Configuration data (this is the same as the input port; it is provided as passthrough \
                        for sequentially chaining nodes to declutter your workflow connections)\
                        .""", ConfigPortObject.TYPE) //
            ) //
                    .model(m -> m //
                            .parametersClass(GetWebhooksNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute) //
            ) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords(new String[] {"get_webhooks", "GET /api/webhooks"});

    /**
     * Takes no arguments and only hands the shared NODE description to the superclass.
     */
    public GetWebhooksNodeFactory() {
        super(NODE);
    }

}
