/*
 * Builds a Swing options tab with three rows (child identifier, domain name and result format) and
 * copies values between those widgets and a private settings object. loadSettingsFrom first fills
 * the settings object from the stored node settings and then pushes its values into the widgets.
 * saveSettingsTo reads the widgets back into the same object, validates it and only then writes it
 * out, so an empty required field stops the save before anything is written.
 */
package com.bratavan.nodes.brevo.v3.operation.deletechilddomain;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

class DeleteChildDomainNodeDialog extends NodeDialogPane {

    /**
     * Holds values only while they pass between the stored settings and the widgets. It is filled
     * right before the widgets are set, and again right before the settings are written.
     */
    private final DeleteChildDomainNodeSettings nodeSettings = new DeleteChildDomainNodeSettings();

    // Input Parameters
    private JTextField childIdentifier;
    private JTextField domainName;

    // Output Parameters
    private JComboBox<ResponseMapper> resultFormat;

    DeleteChildDomainNodeDialog() {
        // createOptionsPanel assigns the text fields and the combo box, so they are non-null
        // before any load or save call can reach them.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell. Each row resets gridx, weightx, fill
        // and anchor, because values left over from the previous cell would otherwise carry into
        // the next add.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row has three columns: an east-aligned label that does not stretch, a blank label
        // at column 1, and the input at column 2, which takes all extra width through weightx 1.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton childIdentifierLabel = new LabelButton("Child Identifier:");
        panel.add(childIdentifierLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final JLabel childIdentifierRequiredLabel = new JLabel("");
        panel.add(childIdentifierRequiredLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        childIdentifier = new JTextField(30);
        panel.add(childIdentifier, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton domainNameLabel = new LabelButton("Domain Name:");
        panel.add(domainNameLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final JLabel domainNameRequiredLabel = new JLabel("");
        panel.add(domainNameRequiredLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        domainName = new JTextField(30);
        panel.add(domainName, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final JLabel resultFormatRequiredLabel = new JLabel("");
        panel.add(resultFormatRequiredLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the shared MAPPERS instances, so the mapper returned by getResponseMapper
        // during loading is one of these items and can be selected.
        resultFormat = new JComboBox<>(DeleteChildDomainNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // TODO: Update components according to new settings
        // TODO: Any components with variable content need to be updated
        // TODO: if settings have changed since last pane load
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // Input Parameters
        nodeSettings.childIdentifier(childIdentifier.getText());
        nodeSettings.domainName(domainName.getText());

        // Output Parameters
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // This throws InvalidSettingsException when the child identifier or domain name is null or
        // empty, so saveSettingsTo below is skipped.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys come back as defaults here, so the widgets show null-derived empty text for
        // fresh nodes.
        nodeSettings.loadSettingsFrom(settings);

        // Input Parameters
        childIdentifier.setText(nodeSettings.childIdentifier());
        domainName.setText(nodeSettings.domainName());

        // Output Parameters
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
