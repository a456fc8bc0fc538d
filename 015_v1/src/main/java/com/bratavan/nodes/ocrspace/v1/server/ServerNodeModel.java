/*
 * Node model for the Server node, with no inputs and one output that carries a
 * ConfigPortObjectSpec built from the selected server URL. configure checks the settings and
 * publishes the spec. execute wraps an equal spec in a ConfigPortObject. Settings pass straight
 * through to ServerNodeSettings, and there is no internal state to save or reset.
 */
package com.bratavan.nodes.ocrspace.v1.server;

import com.bratavan.nodes.ocrspace.v1.port.ConfigPortObject;
import com.bratavan.nodes.ocrspace.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

/**
 * This is the model implementation of Server.
 */
class ServerNodeModel extends NodeModel {

    private final ServerNodeSettings nodeSettings = new ServerNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ServerNodeModel() {

        // No input ports and one required config output port.
        super(new PortType[] {}, new PortType[] {ConfigPortObject.TYPE});
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // Builds a new spec from the current settings, matching the one configure returned.
        return new PortObject[] {new ConfigPortObject(createConfigPortObjectSpec())};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation message is swapped for a general prompt to configure the node.
        try {
            // check whether the settings are complete
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        return new PortObjectSpec[] {createConfigPortObjectSpec()};
    }

    private ConfigPortObjectSpec createConfigPortObjectSpec() {

        // Passes the chosen server in directly, so the default constructor and its system property
        // are not used here. The spec starts with no interceptors.
        return new ConfigPortObjectSpec(this.nodeSettings.server());
    }

    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

        // Nothing to do
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

        // Nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks here, so loadValidatedSettingsFrom accepts any content and missing keys fall back
     * to defaults.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

        // Nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

        // Nothing to do.
    }
}
