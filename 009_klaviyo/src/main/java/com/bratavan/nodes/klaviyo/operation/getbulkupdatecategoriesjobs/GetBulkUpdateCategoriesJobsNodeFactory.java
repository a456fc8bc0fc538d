/*
 * Defines a node that takes configuration data on its input port, sends a GET request to the
 * catalog category bulk update jobs endpoint, and outputs the result as a table. The request
 * itself is described by GetBulkUpdateCategoriesJobsNodeParameters. Configuring and executing are
 * both delegated to the shared HttpRequestNodeModel, and the configuration is passed through
 * unchanged on a second output port.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecategoriesjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Get Bulk Update Categories Jobs node.
 */
@SuppressWarnings("restriction")
public final class GetBulkUpdateCategoriesJobsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance. The port order is fixed: one configuration
     * input, then the result table, then the configuration passthrough. The model hooks pass the
     * parameters class to HttpRequestNodeModel, which turns those settings into the actual HTTP
     * call.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create().name("Get Bulk Update Categories Jobs").icon("../../node.png")
                    .shortDescription("Get Bulk Update Categories Jobs").fullDescription(
                            """
                            \t\t\t<p>Get all catalog category bulk update jobs.</p>
                            <p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>catalogs:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_update_categories_jobs.json">OpenAPI Spec</a></p>
                            """)
                    .sinceVersion(5, 9, 0) //
                    .ports(ports -> ports.addInputPort("Configuration Input",
                            "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE))
                    .model(model -> model.parametersClass(GetBulkUpdateCategoriesJobsNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute))
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("get_bulk_update_categories_jobs", "GET /api/catalog-category-bulk-update-jobs"); //

    /**
     * Constructor for the node factory.
     */
    public GetBulkUpdateCategoriesJobsNodeFactory() {
        // Hands the single static definition to DefaultNodeFactory, so no per-instance state is
        // created here.
        super(NODE);
    }

}
