/*
 * Builds the node's single "Options" tab, with a location text field and a result-format combo
 * box, and copies values between those widgets and a GetGeoCoordinatesNodeSettings instance. On
 * load, the settings object reads the stored settings first and the widgets are then filled from
 * it. On save, widget values go into the same settings object, which is validated before anything
 * is written. An empty location therefore raises InvalidSettingsException instead of being stored.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.getgeocoordinates;

import com.bratavan.nodes.worldnewsapi.v1.LabelButton;
import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetGeoCoordinatesNodeDialog extends NodeDialogPane {

    /**
     * Buffer between widgets and stored settings, reused by every load and save of this dialog.
     */
    private final GetGeoCoordinatesNodeSettings nodeSettings;

    private JTextField location;
    private JComboBox<ResponseMapper> resultFormat;

    GetGeoCoordinatesNodeDialog() {
        this.nodeSettings = new GetGeoCoordinatesNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Every row uses three grid columns: a label in column 0 anchored east, an empty spacer
        // label in column 1, and the input in column 2. Only the input has weightx 1 and
        // horizontal fill, so it alone widens when the dialog is resized.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var locationLabel = new LabelButton("Location:");
        p.add(locationLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        location = new JTextField(30);
        p.add(location, c);

        // weightx, fill and anchor carry over from the previous input cell, so they must be reset
        // here or the next label would stretch.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        p.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the shared static MAPPERS instances, so setSelectedItem on load matches
        // the object that getResponseMapper returns.
        resultFormat = new JComboBox<>(GetGeoCoordinatesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        p.add(resultFormat, c);

        c.gridy++;

        return p;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.location(location.getText());
        // Stores only the mapper's identifier string, not the mapper object; the cast expects a
        // selected item.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so invalid values leave the outgoing settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        location.setText(nodeSettings.location());
        // getResponseMapper throws if the loaded identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
