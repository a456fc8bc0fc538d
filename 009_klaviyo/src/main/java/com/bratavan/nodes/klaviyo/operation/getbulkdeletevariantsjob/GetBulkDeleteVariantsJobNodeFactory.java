/*
 * Declares a node that reads one catalog variant bulk delete job by its ID with a GET request. A
 * single static node definition names and describes the node. It wires one configuration input
 * port to a result table and a configuration passthrough output. Configure and execute are handed
 * to the shared HTTP request model, which works from the settings class in this package.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletevariantsjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Get Bulk Delete Variants Job node.
 */
public final class GetBulkDeleteVariantsJobNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords carry the
     * operation ID and the HTTP method with its path, so a search for either term finds this node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Bulk Delete Variants Job") //
        .icon("../../node.png") //
        .shortDescription("Get Bulk Delete Variants Job") //
        .fullDescription(
            """
            \t\t\t<p>Get a catalog variant bulk delete job with the given job ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
            <p><b>Scopes:</b>
            <tt>catalogs:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_delete_variants_job.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough "
                        + "for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetBulkDeleteVariantsJobNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_bulk_delete_variants_job", "GET /api/catalog-variant-bulk-delete-jobs/{job_id}");

    /**
     * Constructor.
     */
    public GetBulkDeleteVariantsJobNodeFactory() {
        // Hands the shared definition to the superclass, which serves it as this node's
        // description and model.
        super(NODE);
    }
}
