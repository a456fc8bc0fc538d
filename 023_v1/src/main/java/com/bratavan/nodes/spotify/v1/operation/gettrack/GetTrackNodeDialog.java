/*
 * Builds the node's dialog: one "Options" tab with a track id field, a market field with an on/off
 * checkbox, and a combo box of result formats. The dialog keeps its own GetTrackNodeSettings
 * object between the widgets and the stored settings. Loading reads stored values into that object
 * and then into the widgets. Saving copies the widgets into it, validates, and writes it out. The
 * market field's enabled state follows the checkbox through updateComponents, which runs after a
 * checkbox click, after a click on the market label, and after loading.
 */
package com.bratavan.nodes.spotify.v1.operation.gettrack;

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

class GetTrackNodeDialog extends NodeDialogPane {

    /**
     * Separate from the model's settings object; here it only carries values between the widgets
     * and the settings passed to load and save.
     */
    private final GetTrackNodeSettings nodeSettings;

    private JTextField id;
    private JTextField market;
    private JCheckBox marketEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetTrackNodeDialog() {
        nodeSettings = new GetTrackNodeSettings();
        // The panel is built in the constructor, so every widget field is set before KNIME can
        // call loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // A single constraints object is reused for every cell. Each row therefore resets gridx,
        // weightx, fill and anchor so the previous row's text-field values (weight 1, horizontal
        // fill) don't carry into the label column.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column so the id field lines up with the market field,
        // whose middle column holds the checkbox.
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
        final LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire the checkbox's action listeners, so the label handler must
        // call updateComponents itself after flipping the box.
        marketLabel.addActionListener(e -> { marketEnabled.setSelected(!marketEnabled.isSelected()); updateComponents(); });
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
        // The combo box holds the same mapper instances as MAPPERS, so loadSettingsFrom can select
        // an item by passing the object from getResponseMapper.
        resultFormat = new JComboBox<>(GetTrackNodeSettings.MAPPERS);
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
        // Widget values are copied in before validation. If validateSettings throws, nothing is
        // written, but this object keeps the unvalidated values until the next load.
        nodeSettings.id(id.getText());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        // The cast relies on the combo box always having a selection, which holds because it is
        // filled from a non-empty array.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches none of
        // the mappers.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last so the market field's enabled state matches the checkbox value just loaded.
        updateComponents();
    }

}
