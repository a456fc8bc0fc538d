/*
 * Builds the single Options tab where the user edits the playlist request, and copies values
 * between its Swing components and a GetPlaylistNodeSettings instance. Each row sits in a
 * three-column grid: a label, an optional on/off checkbox, and an input. Loading fills the
 * components from stored settings and then syncs their enabled states. Saving reads the components
 * back, validates, and writes. Query-parameter text fields can be edited only while their checkbox
 * is ticked, but their text is saved either way.
 */
package com.bratavan.nodes.spotify.v1.operation.getplaylist;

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

class GetPlaylistNodeDialog extends NodeDialogPane {

    /**
     * Working copy used only to convert between components and NodeSettings; the model keeps its
     * own instance, and values pass between the two through the framework's settings objects.
     */
    private final GetPlaylistNodeSettings nodeSettings = new GetPlaylistNodeSettings();

    // Path parameters

    private JTextField playlistId;

    // Query parameters

    private JTextField market;

    /**
     * Ticked means the market parameter is sent, and it also decides whether the market field is
     * editable; the fields and additional-types checkboxes below work the same way.
     */
    private JCheckBox marketEnabled;

    private JTextField fields;

    private JCheckBox fieldsEnabled;

    private JTextField additionalTypes;

    private JCheckBox additionalTypesEnabled;

    /**
     * Items are the shared mapper instances from GetPlaylistNodeSettings.MAPPERS, so selecting the
     * object returned by getResponseMapper matches an existing item.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetPlaylistNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; a value left over from the previous cell would otherwise carry into the next
        // one.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        // Path parameters

        c.gridx = 0;
        // Column 0 holds the label with no extra width, right-aligned against column 1.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton playlistIdLabel = new LabelButton("Playlist Id:");
        panel.add(playlistIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The playlist id is always sent, so an empty label fills column 1, where other rows have
        // a checkbox, keeping every input aligned in column 2.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only column 2 gets weightx 1, so any extra dialog width goes to the input fields.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        playlistId = new JTextField(30);
        panel.add(playlistId, c);

        // Query parameters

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
        // Clicking the label flips the checkbox; setSelected fires no action event, so
        // updateComponents has to be called here as well.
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
        LabelButton fieldsLabel = new LabelButton("Fields:");
        panel.add(fieldsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        fieldsEnabled = new JCheckBox();
        fieldsEnabled.addActionListener(e -> updateComponents());
        fieldsLabel.addActionListener(e -> {
            fieldsEnabled.setSelected(!fieldsEnabled.isSelected());
            updateComponents();
        });
        panel.add(fieldsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fields = new JTextField(30);
        panel.add(fields, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton additionalTypesLabel = new LabelButton("Additional Types:");
        panel.add(additionalTypesLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        additionalTypesEnabled = new JCheckBox();
        additionalTypesEnabled.addActionListener(e -> updateComponents());
        additionalTypesLabel.addActionListener(e -> {
            additionalTypesEnabled.setSelected(!additionalTypesEnabled.isSelected());
            updateComponents();
        });
        panel.add(additionalTypesEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        additionalTypes = new JTextField(30);
        panel.add(additionalTypes, c);

        // Result

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This row has no checkbox either, because a result format is always required.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetPlaylistNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Enables each query text field to match its checkbox; text in a disabled field is kept and
     * still saved.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
        fields.setEnabled(fieldsEnabled.isSelected());
        additionalTypes.setEnabled(additionalTypesEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.playlistId(playlistId.getText());

        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());

        nodeSettings.fields(fields.getText());
        nodeSettings.fieldsEnabled(fieldsEnabled.isSelected());

        nodeSettings.additionalTypes(additionalTypes.getText());
        nodeSettings.additionalTypesEnabled(additionalTypesEnabled.isSelected());

        // Stored as the mapper's identifier string rather than the object; getResponseMapper turns
        // it back into a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validated before writing, so an empty Playlist Id makes this throw and the dialog
        // refuses to apply.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        playlistId.setText(nodeSettings.playlistId());

        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());

        fields.setText(nodeSettings.fields());
        fieldsEnabled.setSelected(nodeSettings.fieldsEnabled());

        additionalTypes.setText(nodeSettings.additionalTypes());
        additionalTypesEnabled.setSelected(nodeSettings.additionalTypesEnabled());

        // getResponseMapper throws if the stored identifier matches none of MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because the setSelected calls above fire no action listeners, so the fields'
        // enabled states would not otherwise follow the loaded toggles.
        updateComponents();
    }

}
