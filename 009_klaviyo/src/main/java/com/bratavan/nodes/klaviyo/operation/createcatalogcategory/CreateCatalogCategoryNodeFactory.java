/*
 * Registers a KNIME node that sends a POST request to /api/catalog-categories. It takes a
 * configuration input and gives a result table plus a configuration output. Both configure and
 * execute run through the shared HttpRequestNodeModel handlers, with settings taken from
 * CreateCatalogCategoryNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.createcatalogcategory;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;

/**
 * Node factory for the Create Catalog Category node.
 */
@SuppressWarnings("restriction")
public final class CreateCatalogCategoryNodeFactory extends org.knime.node.DefaultNodeFactory {

    /**
     * Documentation HTML covering the operation, its burst and steady rate limits and the required
     * catalog write scope.
     */
    private static final String nodeDescription = "\t\t\t<p>Create a new catalog category.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n<p><b>Scopes:</b>\n<tt>catalogs:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_catalog_category.json\">OpenAPI Spec</a></p>\n";

    /**
     * Created once per class load. The ports list the config input first, then the result table,
     * then the config output. The keywords let users find the node by operation id or by method
     * and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()//
            .name("Create Catalog Category")//
            .icon("../../node.png")//
            .shortDescription("Create Catalog Category")//
            .fullDescription(nodeDescription)//
            .sinceVersion(5, 9, 0)//
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model //
                    .parametersClass(CreateCatalogCategoryNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)//
            .keywords("create_catalog_category", "POST /api/catalog-categories");

    /**
     * Passes the shared NODE definition to the superclass.
     */
    public CreateCatalogCategoryNodeFactory() {
        super(NODE);
    }
}
