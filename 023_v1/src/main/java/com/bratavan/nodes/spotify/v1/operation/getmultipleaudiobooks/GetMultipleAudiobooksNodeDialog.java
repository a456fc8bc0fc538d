/*
 * Builds the node's single options tab and moves its values to and from the stored settings. Three
 * rows share a grid of label, middle cell and stretching input, and only the market row uses the
 * middle cell, for a checkbox that enables its text field. On save, widget values are copied into
 * a settings object, validated and written out. On load the same path runs in reverse, then the
 * market field's enabled state is refreshed.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleaudiobooks;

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

class GetMultipleAudiobooksNodeDialog extends NodeDialogPane {

    /**
     * Sits between the widgets and the settings store, so both save and load go through it rather
     * than writing widgets straight to settings.
     */
    private final GetMultipleAudiobooksNodeSettings nodeSettings = new GetMultipleAudiobooksNodeSettings();

    private JTextField ids;

    private JTextField market;

    private JCheckBox marketEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    GetMultipleAudiobooksNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; a missed reset carries the previous cell's layout into the next one.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps this row's input in the third column, lined up with the market
        // row, whose middle cell holds the checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox, and updateComponents is called by hand because
        // setSelected does not fire the checkbox's action listeners.
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Filled from the shared MAPPERS array, so the first entry is selected from the start and
        // the cast on save always has an item.
        resultFormat = new JComboBox<>(GetMultipleAudiobooksNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.ids(ids.getText());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        ids.setText(nodeSettings.ids());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        // The stored identifier is matched against MAPPERS, and an identifier with no match makes
        // getResponseMapper throw. updateComponents runs last so the market field follows the
        // checkbox state just loaded.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
