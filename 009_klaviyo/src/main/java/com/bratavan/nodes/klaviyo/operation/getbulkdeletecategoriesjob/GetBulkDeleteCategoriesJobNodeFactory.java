/*
 * Declares a node that retrieves one catalog-category bulk-delete job by its ID with a GET
 * request. It takes configuration on its input port and returns a result table plus the same
 * configuration type on a passthrough output port. Dialog settings come from
 * GetBulkDeleteCategoriesJobNodeParameters. Configure and execute are delegated to the shared
 * HttpRequestNodeModel methods, so this class only describes the node.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecategoriesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Bulk Delete Categories Job" node, set up via the
 * {@link DefaultNode} builder.
 */
@SuppressWarnings("restriction")
public final class GetBulkDeleteCategoriesJobNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Ports are declared in
     * order: the configuration input, then the result table, then the configuration output. The
     * keywords hold the operation ID and the HTTP route, so the node can be found by either.
     */
    @SuppressWarnings("unchecked")
	private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Bulk Delete Categories Job") //
            .icon("../../node.png") //
            .shortDescription("Get Bulk Delete Categories Job") //
            .fullDescription("""
\t\t\t<p>Get a catalog category bulk delete job with the given job ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
<p><b>Scopes:</b>
<tt>catalogs:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_delete_categories_job.json">OpenAPI Spec</a></p>
""") //
        .sinceVersion(5, 9, 0) //
            .ports(p -> p //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", """
Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", //
                            ConfigPortObject.TYPE)) //
            .model(m -> m //
                    .parametersClass(GetBulkDeleteCategoriesJobNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_bulk_delete_categories_job", "GET /api/catalog-category-bulk-delete-jobs/{job_id}");

    /**
     * Creates a new instance.
     */
    public GetBulkDeleteCategoriesJobNodeFactory() { //
        // The superclass receives the prebuilt static description, so constructing a factory
        // creates no new node definition.
        super(NODE); //
    }
}
