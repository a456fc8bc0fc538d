/*
 * Builds the Swing options tab for the get-multiple-albums node and copies values between its
 * controls and a GetMultipleAlbumsNodeSettings instance. The tab is a three-column grid: a label
 * button, then an optional checkbox or a blank spacer, then the input control. Market is optional,
 * and ticking its checkbox or clicking its label switches the market field on or off through
 * updateComponents. Loading fills the controls from the stored settings, and saving copies them
 * back into the same settings object, validates it, then writes it out.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultiplealbums;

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

class GetMultipleAlbumsNodeDialog extends NodeDialogPane {

    /**
     * Reused for every load and save, so the dialog keeps no settings state apart from this object
     * and the Swing controls.
     */
    private final GetMultipleAlbumsNodeSettings nodeSettings = new GetMultipleAlbumsNodeSettings();
    private JTextField ids;
    private JTextField market;
    private JCheckBox marketEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetMultipleAlbumsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        int row = 0;
        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);

        // The blank label fills the middle column, so the Ids field sits in column 2 in line with
        // the Market field.
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx += 1;
        // Only column 2 gets weightx 1, so any extra panel width goes to the input fields and not
        // to the labels.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);

        row += 1;

        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. JCheckBox.setSelected fires no ActionEvent, so
        // updateComponents must be called here as well.
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);

        row += 1;

        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The entries are MAPPERS in array order, and a JComboBox built from an array starts with
        // the first entry selected.
        resultFormat = new JComboBox<>(GetMultipleAlbumsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        row += 1;

        return panel;
    }

    /**
     * The market text is kept, and still saved, while the field is disabled; only the checkbox
     * decides whether it is sent.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.ids(ids.getText());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs after the copy, so an empty Ids field throws InvalidSettingsException
        // and nothing is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        ids.setText(nodeSettings.ids());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // setSelected above fires no action listener, so the market field's enabled state is
        // synced here after loading.
        updateComponents();
    }
}
