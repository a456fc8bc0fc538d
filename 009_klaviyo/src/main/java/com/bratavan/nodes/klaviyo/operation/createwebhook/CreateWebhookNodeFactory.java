package com.bratavan.nodes.klaviyo.operation.createwebhook;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Create Webhook" {@link DefaultNode}.
 */
public final class CreateWebhookNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every instance of this factory. The icon path is resolved from this
     * package, so "../../node.png" points two levels up, into com/bratavan/nodes/klaviyo. Keywords
     * let node search match the operation id "create_webhook" or the method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Create Webhook") //
        .icon("../../node.png") //
        .shortDescription("Create Webhook") //
        .fullDescription("""
            \t\t\t<p>Create a new Webhook<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
            <p><b>Scopes:</b>
            <tt>webhooks:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_webhook.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                """
                    Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                ConfigPortObject.TYPE) //
        ) //
        .model(m -> m //
            .parametersClass(CreateWebhookNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[] {"create_webhook", "POST /api/webhooks"});

    /**
     * Constructor for {@link CreateWebhookNodeFactory} wrapping {@link #NODE}.
     */
    public CreateWebhookNodeFactory() {
        // The superclass takes all metadata, ports and the configure and execute hooks from NODE.
        super(NODE);
    }

}
