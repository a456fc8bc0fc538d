/*
 * Shows the settings dialog for requesting one chapter: an Id field, an optional Market field
 * guarded by a checkbox, and a Result Format choice. The widgets are built once in the constructor
 * and are connected to stored settings only through a private settings object. On load, stored
 * values pass through that object into the widgets. On save, widget values pass back through it,
 * are validated, and are written out.
 */
package com.bratavan.nodes.spotify.v1.operation.getachapter;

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

/**
 * <code>NodeDialog</code> for the "GetAChapter" node.
 *
 */
class GetAChapterNodeDialog extends NodeDialogPane {

    /**
     * Holds values between the widgets and the stored settings; both save and load go through it,
     * so it never holds values the dialog did not just copy in or read.
     */
    private final GetAChapterNodeSettings nodeSettings = new GetAChapterNodeSettings();

    private JTextField id;
    private JTextField market;
    private JCheckBox marketEnabled;
    /**
     * Lists the entries of MAPPERS; only the chosen mapper's identifier string is stored, not the
     * object.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    GetAChapterNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three grid columns: a right-aligned label, a middle slot, and an input that
     * takes all extra width because of weightx 1. The middle slot holds the Market checkbox, or an
     * empty label on required rows so every row lines up.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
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
        // Ticking the box directly only needs the Market field's enabled state refreshed.
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox; setSelected fires no action event, so
        // updateComponents must be called here explicitly.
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
        resultFormat = new JComboBox<>(GetAChapterNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * The Market text stays in the field while it is disabled and is still saved; only the
     * checkbox decides whether it is sent.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widgets are copied first and validated only afterwards, so an empty Id throws "Value for
        // “Id” is required." before anything is written to settings.
        nodeSettings.id(id.getText());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        // The combo box was filled from MAPPERS, so its selected item is cast back to the mapper
        // type to read its identifier.
        final ResponseMapper selected = (ResponseMapper) resultFormat.getSelectedItem();
        nodeSettings.resultFormat(selected.identifier());
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        id.setText(nodeSettings.id());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        // getResponseMapper returns the MAPPERS instance whose identifier matches, which is the
        // same object the combo box holds, so the selection is found.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed after setSelected above, which fires no listener, so that the Market field's
        // enabled state matches the loaded checkbox.
        updateComponents();
    }

}
