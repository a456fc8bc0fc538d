/*
 * Registers the node that sends a GET request to the catalog variant bulk update jobs path, and
 * declares its name, description, ports and search keywords in one static descriptor.
 * Configuration and execution go to the shared HttpRequestNodeModel handlers, which read the
 * request from the parameters class named here. The node takes a configuration port and returns a
 * result table. It also passes the configuration port on as a second output so that nodes can be
 * chained.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatevariantsjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Get Bulk Update Variants Jobs" node.
 */
public final class GetBulkUpdateVariantsJobsNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance, so every node this
     * factory creates has the same descriptor and the same handlers.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Bulk Update Variants Jobs") //
        .icon("../../node.png") //
        .shortDescription("Get Bulk Update Variants Jobs") //
        .fullDescription("""
            			<p>Get all catalog variant bulk update jobs.</p>
            <p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
            <p><b>Scopes:</b>
            <tt>catalogs:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_update_variants_jobs.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE) //
        ) //
        .model(m -> m //
            .parametersClass(GetBulkUpdateVariantsJobsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_bulk_update_variants_jobs", "GET /api/catalog-variant-bulk-update-jobs");

    /**
     * Constructor used by KNIME.
     */
    public GetBulkUpdateVariantsJobsNodeFactory() {
        // Passes the shared descriptor to the base factory; the constructor takes no arguments, so
        // the platform can create the factory without any setup.
        super(NODE);
    }
}
