/*
 * Defines the "Delete Catalog Category" node as one static description passed to the KNIME default
 * factory. The description sets names, help text, ports and model hooks. Settings come from
 * DeleteCatalogCategoryNodeParameters, and the shared HttpRequestNodeModel does both configure and
 * execute, so no request logic lives here. A configuration port on input and output lets these
 * nodes chain in sequence.
 */
package com.bratavan.nodes.klaviyo.operation.deletecatalogcategory;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for "Delete Catalog Category", which runs the request through {@link HttpRequestNodeModel}.
 */
public final class DeleteCatalogCategoryNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and reused by all instances. Port order is configuration
     * input, result table, configuration output. The keywords hold both the operation ID and the
     * method with path, so either finds the node in search.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
                .name("Delete Catalog Category") //
                .icon("../../node.png") //
                .shortDescription("Delete Catalog Category") //
                .fullDescription("\t\t\t<p>Delete a catalog category using the given category ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n<p><b>Scopes:</b>\n<tt>catalogs:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_catalog_category.json\">OpenAPI Spec</a></p>\n") //
                .sinceVersion(5, 9, 0) //
                .ports(
                        p -> p.//
                                addInputPort("Configuration Input",
                                        "Configuration data.", //
                                        ConfigPortObject.TYPE).//
                                addOutputTable("Result", //
                                        "Result of the request depending on the selected <b>Result Format</b>."
                                ).//
                                addOutputPort("Configuration Output", //
                                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                        ConfigPortObject.TYPE))
                .model(m -> m.//
                        parametersClass(DeleteCatalogCategoryNodeParameters.class).//
                        configure(HttpRequestNodeModel::configure) //
                        .execute(HttpRequestNodeModel::execute)) //
                .nodeType(NodeFactory.NodeType.Other) //
                .keywords("delete_catalog_category", "DELETE /api/catalog-categories/{id}");

    /**
     * Gives the superclass the shared prebuilt definition instead of building a new one per
     * factory.
     */
    public DeleteCatalogCategoryNodeFactory() {
        super(NODE);
    }

}
