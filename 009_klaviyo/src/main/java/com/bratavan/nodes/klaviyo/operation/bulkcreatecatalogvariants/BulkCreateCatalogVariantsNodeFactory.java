/*
 * Defines the workflow node for the bulk-create catalog variants request as one static,
 * declarative node description. The node takes a configuration port, outputs a result table and
 * passes the same configuration through on a second output. The model does no request work of its
 * own: configure and execute go to the shared HttpRequestNodeModel. The request itself is
 * described by BulkCreateCatalogVariantsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecatalogvariants;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Holds no state of its own; each instance wraps the same prebuilt node definition.
 */
public final class BulkCreateCatalogVariantsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so ports, descriptions
     * and keywords cannot differ between instances.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Bulk Create Catalog Variants").icon("../../node.png")
            .shortDescription("Bulk Create Catalog Variants")
            .fullDescription(
            """
            \t\t\t<p>Create a catalog variant bulk create job to create a batch of catalog variants.</p>
            <p>Accepts up to 100 catalog variants per request. The maximum allowed payload size is 5MB.
            The maximum number of jobs in progress at one time is 500.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
            <p><b>Scopes:</b>
            <tt>catalogs:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_create_catalog_variants.json">OpenAPI Spec</a></p>
            """
            ).sinceVersion(5, 9, 0).ports(ports -> ports
            .addInputPort("Configuration Input",
                    "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
            """
                            Result of the request depending on the selected <b>Result Format</b>.\
                            """)
            .addOutputPort("Configuration Output",
            """
                            Configuration data (this is the same as the input port; it is provided as passthrough for \
                            sequentially chaining nodes to declutter your workflow connections).\
                            """,
                    ConfigPortObject.TYPE)
            )
            .model(model -> model
            .parametersClass(BulkCreateCatalogVariantsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("bulk_create_catalog_variants", "POST /api/catalog-variant-bulk-create-jobs");

    /**
     * The public no-argument constructor passes the shared NODE definition to DefaultNodeFactory.
     */
    public BulkCreateCatalogVariantsNodeFactory() {
        super(NODE);
    }
}
