package com.bratavan.nodes.klaviyo.operation.createwebfeed;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Create Web Feed" {@link DefaultNode}.
 */
public final class CreateWebFeedNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every instance of this factory. The icon path is resolved from this
     * package, so "../../node.png" points two levels up, into com/bratavan/nodes/klaviyo. Keywords
     * let node search match the operation id "create_web_feed" or the method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Create Web Feed") //
        .icon("../../node.png") //
        .shortDescription("Create Web Feed") //
        .fullDescription("""
            \t\t\t<p>Create a web feed.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
            <p><b>Scopes:</b>
            <tt>web-feeds:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_web_feed.json">OpenAPI Spec</a></p>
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
            .parametersClass(CreateWebFeedNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[] {"create_web_feed", "POST /api/web-feeds"});

    /**
     * Constructor for {@link CreateWebFeedNodeFactory} wrapping {@link #NODE}.
     */
    public CreateWebFeedNodeFactory() {
        // The superclass takes all metadata, ports and the configure and execute hooks from NODE.
        super(NODE);
    }

}
