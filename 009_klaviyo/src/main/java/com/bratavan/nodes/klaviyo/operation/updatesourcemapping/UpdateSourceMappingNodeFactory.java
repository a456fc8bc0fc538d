/*
 * Declares a workflow node that sends a PATCH request to update one source mapping, identified by
 * its ID. It builds a single static node description and hands it to the framework's default
 * factory. The parameters class supplies the request details, and HttpRequestNodeModel does the
 * configure and execute work shared with the other operation nodes. The configuration port object
 * comes in, is used for the request, and goes out unchanged on the last port, so nodes can be
 * chained.
 */
package com.bratavan.nodes.klaviyo.operation.updatesourcemapping;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateSourceMappingNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. The outputs are declared in
     * order, so the result table comes first and the configuration passthrough second. The
     * keywords hold both the operation ID and the method with its path, so the node can be found
     * by either.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("Update Source Mapping") //
                    .icon("../../node.png") //
                    .shortDescription("Update Source Mapping") //
                    .fullDescription("""
                            \t\t\t<p>Update the source mapping with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>custom-objects:write</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_source_mapping.json">OpenAPI Spec</a></p>
                            """) //
                    .sinceVersion(5, 9, 0) //
                    .ports(ports -> ports //
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE)) //
                    .model(model -> model //
                            .parametersClass(UpdateSourceMappingNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute)) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("update_source_mapping", "PATCH /api/source-mappings/{id}");

    /** Constructor for DefaultNodeFactory. */
    public UpdateSourceMappingNodeFactory() {
        // Passes the shared description on; the factory keeps no state of its own.
        super(NODE);
    }
}
