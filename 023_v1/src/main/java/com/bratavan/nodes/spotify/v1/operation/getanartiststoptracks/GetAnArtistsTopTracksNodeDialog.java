/*
 * Builds the options tab for the artist top-tracks node and copies values between its controls and
 * a settings object. The controls sit in three grid columns: a label, an optional checkbox, and an
 * input that stretches horizontally. Loading fills the controls from the stored settings and then
 * refreshes the market field's enabled state. Saving writes the controls into the settings object
 * and validates it before storing, so an invalid dialog is never committed.
 */
package com.bratavan.nodes.spotify.v1.operation.getanartiststoptracks;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class GetAnArtistsTopTracksNodeDialog extends NodeDialogPane {

    /**
     * Working copy between the controls and the stored settings; every load and save overwrites
     * all four values, so nothing carries over between calls.
     */
    private final GetAnArtistsTopTracksNodeSettings nodeSettings = new GetAnArtistsTopTracksNodeSettings();

    private JTextField id;
    private JTextField market;
    private JCheckBox marketEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetAnArtistsTopTracksNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;

        // Labels stay right-aligned and unstretched; only the input column gets weightx 1, so any
        // extra width goes to the text fields.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;

        c.anchor = GridBagConstraints.EAST;

        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder fills column 1, so the Id field lands in column 2 in line with the
        // market field next to its checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);
        c.gridy++;

        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;

        c.anchor = GridBagConstraints.EAST;

        LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the box by hand and then refreshes the field itself, because
        // setSelected does not fire the box's action listener.
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);
        c.gridy++;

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
        // The items are the shared MAPPERS instances, so the instance that the settings lookup
        // returns on load matches an entry here.
        resultFormat = new JComboBox<>(GetAnArtistsTopTracksNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // Only the enabled state follows the checkbox; the market text is kept and saved even
        // while the field is disabled.
        market.setEnabled(marketEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty Id throws InvalidSettingsException and
        // nothing is stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        id.setText(nodeSettings.id());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because setSelected above does not fire the action listener, so the field's
        // enabled state would otherwise not match the loaded flag.
        updateComponents();
    }

}
