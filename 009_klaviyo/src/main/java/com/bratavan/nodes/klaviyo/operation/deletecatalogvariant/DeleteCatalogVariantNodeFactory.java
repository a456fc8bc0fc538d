/*
 * Registers the node that deletes one catalog variant. Its static description sets the display
 * text, the ports and the keywords that carry the operation id and HTTP route. It wires the
 * variant parameters class into the shared request model's configure and execute steps. The
 * configuration input is echoed on the second output for chaining, and the request result goes to
 * the table output.
 */
package com.bratavan.nodes.klaviyo.operation.deletecatalogvariant;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Delete Catalog Variant" node.
 */
@SuppressWarnings("restriction")
public final class DeleteCatalogVariantNodeFactory extends DefaultNodeFactory {

    /**
     * This node's metadata, assembled using the fluent node metadata builder from {@link DefaultNode}.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
        .name("Delete Catalog Variant") //
        .icon("../../node.png") //
        .shortDescription("Delete Catalog Variant") //
        .fullDescription("\t\t\t<p>Delete a catalog item variant with the given variant ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n"
            + "<p><b>Scopes:</b>\n"
            + "<tt>catalogs:write</tt></p>\n"
            + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_catalog_variant.json\">OpenAPI Spec</a></p>\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(DeleteCatalogVariantNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("delete_catalog_variant", "DELETE /api/catalog-variants/{id}") //
        ;

    /**
     * Each factory instance passes the one class-level NODE to the superclass. Edits to the
     * builder chain above therefore apply to every created instance.
     */
    public DeleteCatalogVariantNodeFactory() {
        super(NODE);
    }
}
