/*
 * Declares a KNIME node that sends one POST request to /api/catalog-item-bulk-delete-jobs, with
 * its dialog settings defined by BulkDeleteCatalogItemsNodeParameters. The description is built
 * once into the static NODE and passed to the superclass. Both configure and execute are delegated
 * to the shared HttpRequestNodeModel methods, which work from those parameters. A configuration
 * port object comes in, a result table goes out, and the same configuration type appears again on
 * a second output so that nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogitems;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkDeleteCatalogItemsNodeFactory extends DefaultNodeFactory {

    /**
     * Built during class initialization, so every factory instance shares this one description.
     * The order of the port calls sets the ports: the configuration input, then the result table,
     * then the configuration passthrough output.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Bulk Delete Catalog Items") //
            .icon("../../node.png") //
            .shortDescription("Bulk Delete Catalog Items") //

            .fullDescription("""
                    \t\t\t<p>Create a catalog item bulk delete job to delete a batch of catalog items.</p>
                    <p>Accepts up to 100 catalog items per request. The maximum allowed payload size is 5MB.
                    The maximum number of jobs in progress at one time is 500.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>catalogs:write</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_delete_catalog_items.json">OpenAPI Spec</a></p>
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(builder -> builder //
                    .addInputPort("Configuration Input", "Configuration data.",
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(builder -> builder //
                    .parametersClass(BulkDeleteCatalogItemsNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("bulk_delete_catalog_items", "POST /api/catalog-item-bulk-delete-jobs");

    public BulkDeleteCatalogItemsNodeFactory() {
		super(NODE);
	}
}
