/*
 * Builds the node's configuration dialog: one Options tab with four labelled rows for the child
 * identifier, the domain name, a JSON body editor and a result-format chooser. Loading copies
 * stored settings through a private settings object into the widgets. Saving copies the widget
 * values back into that object, validates them and only then writes them out. The widget fields
 * are created in the constructor, so they exist before the framework calls either load or save.
 */
package com.bratavan.nodes.brevo.v3.operation.updatechilddomain;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateChildDomainNodeDialog extends NodeDialogPane
{
    /**
     * Staging copy used only to move values between the widgets and the framework's settings
     * store; the node model keeps its own separate instance.
     */
    private final UpdateChildDomainNodeSettings nodeSettings = new UpdateChildDomainNodeSettings();
    private JTextField childIdentifier;
    private JTextField domainName;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;


    UpdateChildDomainNodeDialog()
    {
        addTab("Options", createOptionsPanel());
    }

    
    private Component createOptionsPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(2, 2, 2, 2);

        // childIdentifier
        
        c.gridy = 0;
        // Every row repeats one pattern: column 0 holds a right-aligned label that does not grow,
        // column 1 an empty spacer, and column 2 the input, with weightx 1.0 and horizontal fill
        // so it takes all extra width.
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton childIdentifierLabel = new LabelButton("Child Identifier:");
        panel.add(childIdentifierLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        // The empty label keeps column 1 occupied in every row, so all inputs start in column 2.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        childIdentifier = new JTextField(30);
        panel.add(childIdentifier, c);

        // domainName
        
        c.gridy++;
        // The constraints object is shared by all rows, so weight, fill and anchor must be reset
        // here; otherwise this label would inherit the previous row's stretching.
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton domainNameLabel = new LabelButton("Domain Name:");
        panel.add(domainNameLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        domainName = new JTextField(30);
        panel.add(domainName, c);

        // body
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);

        body = new RTextScrollPane(bodyTextArea);
        // Fill is horizontal only, so the editor keeps this 300-pixel preferred height while its
        // width follows the panel.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        // resultFormat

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

        // The combo box lists the same MAPPERS instances that the settings resolve identifiers
        // against, which lets loading select an item by object.
        resultFormat = new JComboBox<>(UpdateChildDomainNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    
    private void updateComponents()
    {
        // do nothing
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException
    {
        this.nodeSettings.childIdentifier(this.childIdentifier.getText());
        this.nodeSettings.domainName(this.domainName.getText());
        this.nodeSettings.body(this.body.getTextArea().getText());
        // Only the mapper's identifier is stored; getResponseMapper turns it back into an
        // instance.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an invalid value throws here and nothing is written
        // to the settings.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException
    {
        // Missing keys fall back to defaults, so a new node shows empty identifier and domain
        // fields and the example body.
        this.nodeSettings.loadSettingsFrom(settings);
        this.childIdentifier.setText(this.nodeSettings.childIdentifier());
        this.domainName.setText(this.nodeSettings.domainName());
        this.body.getTextArea().setText(this.nodeSettings.body());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS, so
        // loading fails rather than showing a blank selection.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }
}
