/*
 * Declares the Mcp Delete node once, as a static definition, and hands it to the default factory
 * base. The node takes a configuration port and emits a result table plus a second port of the
 * same configuration type. Configure and execute both go to the shared HTTP request model, while
 * the request itself is described by the parameters class.
 */
package com.bratavan.nodes.openlegaldata.de.operation.mcpdelete;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * NodeFactory for the Mcp Delete node.
 */
public final class McpDeleteNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. The keywords pair the
     * operation id with the HTTP method and path, so the node can be found by either one.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Mcp Delete") //
            .icon("../../node.png") //
            .shortDescription("MCP Streamable HTTP endpoint for OLDP.") //
            .fullDescription("""
            			Supports anonymous access (no authentication required) with rate limiting.
            Authenticated users (via OAuth2 or API token) get higher rate limits.
            """) //
            .sinceVersion(5, 9, 0) //
    		.ports(ports -> ports //
    				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
    				.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
    				.addOutputPort("Configuration Output",
    						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
    						ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(McpDeleteNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("mcp_delete", "DELETE /mcp") //
            ;

    /**
     * Passes the prebuilt definition to the base class; the shown code adds no per-instance state.
     */
    public McpDeleteNodeFactory() {
        super(NODE);
    }

}
