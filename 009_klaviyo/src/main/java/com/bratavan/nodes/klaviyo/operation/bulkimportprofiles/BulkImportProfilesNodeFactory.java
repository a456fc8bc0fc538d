/*
 * Declares the node that starts a bulk profile import job. A static DefaultNode spec ties the
 * node's name, help text, ports and keywords to BulkImportProfilesNodeParameters, and configure
 * and execute are delegated to the shared HttpRequestNodeModel methods. The configuration object
 * comes in on the only input and is passed through on the second output for chaining, while the
 * first output carries the result table.
 */
package com.bratavan.nodes.klaviyo.operation.bulkimportprofiles;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkImportProfilesNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load and reused by every factory instance. Because of the port order
     * here, input 0 is the configuration, output 0 the result table and output 1 the configuration
     * passthrough.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Bulk Import Profiles")
            .icon("../../node.png")
            .shortDescription("Bulk Import Profiles")
            .fullDescription("""
                    			<p>Create a bulk profile import job to create or update a batch of profiles.</p>
                    <p>Accepts up to 10,000 profiles per request. The maximum allowed payload size is 5MB. The maximum allowed payload size per-profile is 100KB.</p>
                    <p>To learn more, see our <a href="https://developers.klaviyo.com/en/docs/use_klaviyos_bulk_profile_import_api">Bulk Profile Import API guide</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>lists:write</tt>
                    <tt>profiles:write</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_import_profiles.json">OpenAPI Spec</a></p>
                    			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort(
                            "Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable(
                            "Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough "
                                    + "for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(BulkImportProfilesNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("bulk_import_profiles", "POST /api/profile-bulk-import-jobs");

    /**
     * The no-argument constructor hands the shared spec to DefaultNodeFactory.
     */
    public BulkImportProfilesNodeFactory() {
        super(NODE);
    }

}
