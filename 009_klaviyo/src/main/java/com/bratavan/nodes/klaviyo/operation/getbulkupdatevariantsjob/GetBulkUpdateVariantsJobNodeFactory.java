/*
 * Defines a KNIME node that fetches one catalog variant bulk update job by its ID with a GET
 * request. A single node definition built from a fluent builder is passed to the
 * DefaultNodeFactory superclass. Configure and execute steps delegate to HttpRequestNodeModel,
 * which reads the request from GetBulkUpdateVariantsJobNodeParameters. The keywords let the node
 * be found by its operation id or by its HTTP method and path.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatevariantsjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Get Bulk Update Variants Job operation node.
 */
@SuppressWarnings("restriction")
public final class GetBulkUpdateVariantsJobNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so changes here affect
     * all nodes of this type.
     */
    private static final DefaultNode NODE =
            DefaultNode.create()
                    .name("Get Bulk Update Variants Job")
                    .icon("../../node.png")
                    .shortDescription("Get Bulk Update Variants Job")
                    .fullDescription("""
                            \t\t\t<p>Get a catalog variate bulk update job with the given job ID.</p>
                            <p>An <tt>include</tt> parameter can be provided to get the following related resource data: <tt>variants</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>catalogs:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_update_variants_job.json">OpenAPI Spec</a></p>
                            """)
                    .sinceVersion(5, 9, 0)
                    .ports(ports -> {
                        // The configuration output repeats the input so that several operation
                        // nodes can be chained in a line without extra connections back to the
                        // source.
                        ports
                                .addInputPort("Configuration Input",
                                        "Configuration data.",
                                        ConfigPortObject.TYPE)
                                .addOutputTable("Result",
                                        """
                                                Result of the request depending on the selected <b>Result Format</b>.""")
                                .addOutputPort("Configuration Output",
                                        """
                                                Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                                        ConfigPortObject.TYPE);
                    })
                    .model(model -> model
                            .parametersClass(GetBulkUpdateVariantsJobNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute))
                    .nodeType(NodeFactory.NodeType.Other)
                    .keywords(new String[] {"get_bulk_update_variants_job", "GET /api/catalog-variant-bulk-update-jobs/{job_id}"});

    /**
     * KNIME creates node factories by reflection, so this public no-argument constructor is
     * required.
     */
    public GetBulkUpdateVariantsJobNodeFactory() {
        super(NODE);
    }

}
