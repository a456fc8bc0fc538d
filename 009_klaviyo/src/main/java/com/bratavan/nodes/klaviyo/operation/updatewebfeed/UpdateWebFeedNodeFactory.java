/*
 * Defines a node that updates one web feed with a PATCH to /api/web-feeds/{id}. A single static
 * node definition is handed to the superclass constructor. The definition takes a configuration
 * port as input and produces a result table plus a passthrough of that configuration port.
 * Configure and execute are delegated to the shared HttpRequestNodeModel methods, while
 * UpdateWebFeedNodeParameters supplies the dialog settings and the request details.
 */
package com.bratavan.nodes.klaviyo.operation.updatewebfeed;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class UpdateWebFeedNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold both
     * the operation id and the method with path, so either form finds the node. The configuration
     * input is handed through to the second output so nodes can be chained.
     */
    private static final DefaultNode NODE =
        DefaultNode.create()
            .name("Update Web Feed")
            .icon("../../node.png")
            .shortDescription("Update Web Feed")
            .fullDescription("\t\t\t<p>Update the web feed with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>\n<p><b>Scopes:</b>\n<tt>web-feeds:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_web_feed.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as"
                        + " passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(m -> m.parametersClass(UpdateWebFeedNodeParameters.class).configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {"update_web_feed", "PATCH /api/web-feeds/{id}"});

    /**
     * Takes no arguments; the node's whole behaviour comes from the shared NODE definition.
     */
    public UpdateWebFeedNodeFactory() {
        super(NODE);
    }

}
