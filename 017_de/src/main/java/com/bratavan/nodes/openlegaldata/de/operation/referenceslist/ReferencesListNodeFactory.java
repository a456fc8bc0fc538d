/*
 * Registers a node that sends a GET to /api/references/ and returns the reference records as a
 * table. The factory only describes the node. It names the input and output ports, points to
 * ReferencesListNodeParameters for the settings, and routes configure and execute to the shared
 * HttpRequestNodeModel methods. The configuration object arrives on the input port and leaves
 * unchanged through the output port, so several request nodes can be chained on one connection.
 */
package com.bratavan.nodes.openlegaldata.de.operation.referenceslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Follows the same shape as the other operation factories. The port layout, icon path and handlers
 * are the same, and only the name, descriptions, parameters class and keywords differ. The
 * keywords hold the operation id api_references_list and the method with its path.
 */
public final class ReferencesListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The description is
     * HTML, so a literal <, >, " or & is written as &lt;, &gt;, &quot; or &amp;. For example, the
     * query string "?a=x&b=y" must appear as "?a=x&amp;b=y". The escaped \t\t\t survives
     * text-block indentation stripping.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("References List")
        .icon("../../node.png")
        .shortDescription("Read-only flat resource over the citation graph.")
        .fullDescription(
            """
            \t\t\t<p>Most consumers should prefer the nested actions on
            <tt>/api/cases/&lt;id&gt;/</tt> and <tt>/api/laws/&lt;id&gt;/</tt> (<tt>references</tt>,
            <tt>citing_cases</tt>, <tt>citing_laws</tt>) — they map 1:1 to the common
            &quot;what does X cite?&quot; / &quot;who cites X?&quot; questions.</p>
            <p>This endpoint exists for queries the nested actions can't express:</p>
            <ul>
            <li>cross-cutting filters across multiple dimensions (e.g. all cites
            by BGB-section laws to cases dated 2020-2023);</li>
            <li>slug-based access without a prior id round-trip
            (<tt>?cited_by_law__book__slug=bgb&amp;cited_by_law__slug=823</tt>);</li>
            <li>aggregate / analytical queries over the full reference table.</li>
            </ul>
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(ReferencesListNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_references_list", "GET /api/references/");

    /**
     * Hands the static NODE to DefaultNodeFactory, so creating a factory adds no setup of its own.
     */
    public ReferencesListNodeFactory() {
        super(NODE);
    }
}
