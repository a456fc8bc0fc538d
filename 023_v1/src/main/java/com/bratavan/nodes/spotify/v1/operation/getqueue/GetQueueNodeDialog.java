/*
 * Builds a one-tab settings dialog with a single row for choosing the result format, and copies
 * that choice between the combo box and a private GetQueueNodeSettings. loadSettingsFrom reads the
 * stored settings and selects the matching mapper. saveSettingsTo writes the selection back,
 * validates, then saves. Both rely on the combo box that the constructor creates through
 * createOptionsPanel.
 */
package com.bratavan.nodes.spotify.v1.operation.getqueue;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetQueueNodeDialog extends NodeDialogPane {

    /**
     * A separate instance from the model's settings; the two meet only through the saved
     * NodeSettings.
     */
    private final GetQueueNodeSettings nodeSettings;
    private JComboBox<ResponseMapper> resultFormat;

    GetQueueNodeDialog() {
        nodeSettings = new GetQueueNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // One row with three columns: a label, an empty placeholder label, and the combo box. Only
        // the combo box gets weightx 1 and horizontal fill, so it takes the spare width.
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Holds the same ResponseMapper objects as GetQueueNodeSettings.MAPPERS, so selecting the
        // object returned by getResponseMapper picks the matching entry.
        resultFormat = new JComboBox<>(GetQueueNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        // Advances to a next row, but no further rows are added.
        c.gridy++;

        return panel;
    }

    @SuppressWarnings("PMD.UnusedPrivateMethod")
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies the on-screen selection into the settings before validating, so the value that is
        // checked and saved is the one shown.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
