/*
 * Registers the workflow node for the profile-suppression bulk-delete endpoint, which lifts manual
 * suppressions by email address or for all members of a list or segment. A static DefaultNode
 * descriptor holds the name, descriptions, ports and keywords, and the constructor passes it to
 * DefaultNodeFactory. Settings come from BulkUnsuppressProfilesNodeParameters. Configure and
 * execute are delegated to the same static HttpRequestNodeModel methods that the unsubscribe node
 * uses.
 */
package com.bratavan.nodes.klaviyo.operation.bulkunsuppressprofiles;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkUnsuppressProfilesNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads. Its port layout matches the unsubscribe node: one
     * configuration input, then a result table and a configuration output. The keywords hold the
     * operation id and the POST path.
     */
    private static final DefaultNode NODE =
            DefaultNode.create().name("Bulk Unsuppress Profiles")
                    .icon("../../node.png")
                    .shortDescription("Bulk Unsuppress Profiles")
                    .fullDescription("""
                    			<p>Manually unsuppress profiles by email address or specify a segment/list ID to unsuppress all current members of a segment/list.</p>
                    <p>This only removes suppressions with reason USER_SUPPRESSED ; unsubscribed profiles and suppressed profiles with reason INVALID_EMAIL or HARD_BOUNCE remain unchanged. To learn more, see our guides on <a href="https://help.klaviyo.com/hc/en-us/articles/115005246108#what-is-a-suppressed-profile-1">email suppressions</a> and <a href="https://developers.klaviyo.com/en/docs/collect_email_and_sms_consent_via_api">collecting consent</a>.</p>
                    <p>Email address per request limit: 100<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>subscriptions:write</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_unsuppress_profiles.json">OpenAPI Spec</a></p>
                    			""")
                    .sinceVersion(5, 9, 0)
                    .ports(ports -> ports
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
                    ).model(model -> model.parametersClass(BulkUnsuppressProfilesNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute)
					)
                    .nodeType(NodeFactory.NodeType.Other)
                    .keywords(new String[] {"bulk_unsuppress_profiles", "POST /api/profile-suppression-bulk-delete-jobs"});

    /**
     * Only hands the shared descriptor to the superclass, so all instances describe the same node.
     */
    public BulkUnsuppressProfilesNodeFactory() {
        super(NODE);
    }
}
