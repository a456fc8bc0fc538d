/*
 * Describes the KNIME node for the catalog-category PATCH request: one configuration input port, a
 * result table and a passthrough configuration output. Configure and execute go to the shared
 * HttpRequestNodeModel handlers, which work from the UpdateCatalogCategoryNodeParameters settings
 * named here.
 */
package com.bratavan.nodes.klaviyo.operation.updatecatalogcategory;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateCatalogCategoryNodeFactory extends DefaultNodeFactory {
    /**
     * Built once in a static field, so every factory instance shares this one description. The
     * port order set here is the order the model handlers see: configuration in, then table and
     * configuration out.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Catalog Category")
        .icon("../../node.png")
        .shortDescription("Update Catalog Category")
        .fullDescription("\t\t\t<p>Update a catalog category with the given category ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n<p><b>Scopes:</b>\n<tt>catalogs:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_catalog_category.json\">OpenAPI Spec</a></p>\n")
        .sinceVersion(5, 9, 0)
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(m -> m //
            .parametersClass(UpdateCatalogCategoryNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("update_catalog_category", "PATCH /api/catalog-categories/{id}");

    /**
     * Only passes the prebuilt static description to DefaultNodeFactory.
     */
    public UpdateCatalogCategoryNodeFactory() {
        super(NODE);
    }
}
